/*
 * A Button that passes each click to a list of listeners and, when it has a left compound
 * drawable, re-pads itself so the drawable and text sit together near the centre. Init reads two
 * resource ids from XML attributes and registers one framework click listener that walks the list.
 * setOnClickListener and addOnClickListener both append to that list. onSizeChanged re-runs the
 * drawable placement once a width is known, unless setFixDrawablePosition turned it off.
 * setEnabled picks the text shadow colour for the enabled or disabled state.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import eu.dorrario.R;

import java.util.ArrayList;
import java.util.List;

public class TransButton extends Button {

    public int getProgressBarResourceId() {
        return progressBarResourceId;
    }

    public void setProgressBarResourceId(int progressBarResourceId) {
        this.progressBarResourceId = progressBarResourceId;
    }

    public int getSummaryValidaionResourceId() {
        return summaryValidaionResourceId;
    }

    public void setSummaryValidaionResourceId(int summaryValidaionResourceId) {
        this.summaryValidaionResourceId = summaryValidaionResourceId;
    }

    public enum ButtonType {
	    DEFAULT,
	    ACCEPT,
    }

    /**
     * Only isAcceptButton reads this, and nothing in this class assigns it after initialization.
     */
    protected ButtonType type = ButtonType.DEFAULT;

    /**
     * Read from the progressControl attribute in Init, 0 when the attribute is absent; this class
     * only stores it and exposes it through the getter and setter.
     */
    private int progressBarResourceId;

    private int summaryValidaionResourceId;

    // Assigned lazily, because the framework constructor may add a listener before field initializers run.
    private List<View.OnClickListener> onClickListeners;

	public TransButton(Context context) {
		super(context);
		Init(context, null);
	}

    public TransButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public TransButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width means the view has not been laid out yet, and the centring formula would
        // give a meaningless left padding.
        if (w > 0 && fixDrawablePosition) {
            fixDrawableAndTextLocations();
        }
    }
    private Boolean fixDrawablePosition = true;

    public void setFixDrawablePosition(Boolean fixDrawablePosition_) {
        fixDrawablePosition = fixDrawablePosition_;
    }

    public Boolean getFixDrawablePosition() {
        return this.fixDrawablePosition;
    }

    private void Init(final Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Passing 0 for both default style arguments means only attributes from the XML and
            // the theme are read; recycle in finally releases the array even if a read throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransButton, 0, 0);
            try {
                progressBarResourceId = a.getResourceId(R.styleable.TransButton_progressControl, 0);
                summaryValidaionResourceId = a.getResourceId(R.styleable.TransButton_summaryValidationControl, 0);
            } finally {
                a.recycle();
            }
        }

        // Keeps any list that addOnClickListener created during the super constructor, so
        // listeners added there are not dropped.
        if (onClickListeners == null) {
            onClickListeners = new ArrayList<View.OnClickListener>();
        }

        // Dispatches clicks to every registered listener
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                for (OnClickListener l : TransButton.this.onClickListeners) {
                    if (l != null)
                        l.onClick(view);
                }
            }
        });
    }

    public void fixDrawableAndTextLocations() {
        Drawable[] drawable = getCompoundDrawables();
        // Without a left drawable nothing is moved, and the text keeps its existing gravity and
        // padding.
        if (drawable == null ||
                drawable[0] == null)
            return;

        Paddings p = new Paddings(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        int wiodthOfText = (int) this.getPaint().measureText(getText().toString());
        int left = 0;
        if(wiodthOfText>0) {
            // Centres text and drawable together, using integer division: width 300, text 100 and
            // drawable 24 give 150 - 50 - 12 = 88 as the new left padding.
            left = this.getWidth() / 2 -
                    wiodthOfText / 2 -
                    (drawable[0].getIntrinsicWidth() / 2);
        } else {
            // Empty text keeps the current left padding, so the drawable stays where the layout
            // put it.
            left = this.getPaddingLeft();
        }
        this.setCompoundDrawablePadding(5);
        // Left gravity makes the content start exactly at the computed padding: drawable, then the
        // 5 pixel gap, then the text.
        this.setGravity(Gravity.LEFT);
        this.setPadding(left, p.getTop(), p.getRight(), p.getBottom());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // The shadow has radius 1 and is offset 3 pixels down; only its colour depends on the
            // enabled state.
            this.setShadowLayer(1, 0, 3, getResources().getColor(R.color.ButtonShadowColor));
        } else {
            this.setShadowLayer(1, 0, 3, getResources().getColor(R.color.ButtonDisabledShadowColor));
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Unlike the framework method, a second call keeps the first listener, so both run on each
        // click.
        addOnClickListener(l);
    }

    public boolean isAcceptButton() {
        return type == ButtonType.ACCEPT;
    }

    public void addOnClickListener(OnClickListener l) {
        if (onClickListeners == null) {
            onClickListeners = new ArrayList<View.OnClickListener>();
        }
        onClickListeners.add(l);
    }

    public void removeOnClickListener(OnClickListener l) {
        if (onClickListeners.contains(l)) {
            // Removes only the first entry equal to the listener, so a listener added twice stays
            // registered once.
            onClickListeners.remove(l);
        }
    }


}
