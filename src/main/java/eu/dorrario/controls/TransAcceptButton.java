/*
 * An ACCEPT-type button that can switch into a loading state. In that state it shows an animated
 * drawable to the left of its text and ignores clicks. Init records the paddings set at
 * construction so that disableLoadingState can restore them. enableLoadingState computes a left
 * padding that keeps the text centred with the drawable just before it.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import eu.dorrario.R;

public class TransAcceptButton extends TransButton {

    /**
     * Gap in pixels between the drawable and the text, used both as compound padding and in the
     * left-padding sum.
     */
    private final int drawableLeftPadding = 10;
    private LayerDrawable progressAnimationLeft;
    private boolean loading;
    private Paddings padding;

    public TransAcceptButton(Context context) {
        super(context);
        Init(context, null);
    }

    public TransAcceptButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public TransAcceptButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    public void disableLoadingState()
    {
        // The animation is stopped only when the first layer of the drawable is Animatable.
        if (progressAnimationLeft.getDrawable(0) instanceof Animatable) {
            ((Animatable)progressAnimationLeft.getDrawable(0)).stop();
        }

        setGravity(Gravity.CENTER);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        setPadding(padding.getLeft(), padding.getTop(), padding.getRight(), padding.getBottom());
        loading = false;
        setClickable(true);
    }

    public void enableLoadingState()
    {
        setCompoundDrawablesWithIntrinsicBounds(progressAnimationLeft, null, null, null);

        if (progressAnimationLeft.getDrawable(0) instanceof Animatable) {
            ((Animatable) progressAnimationLeft.getDrawable(0)).start();
        }

        int widthOfText = (int) getPaint().measureText(getText().toString());
        // With width 400, text 120 and drawable 40, the padding is 200 - 60 - 40 - 10 = 90, so the
        // text spans 140 to 260 and stays centred. Before layout the width is 0 and this value is
        // negative.
        int left = (getWidth() / 2 - widthOfText/2 - progressAnimationLeft.getIntrinsicWidth() - drawableLeftPadding);

        setCompoundDrawablePadding(drawableLeftPadding);
        setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        setPadding(left, padding.getTop(), padding.getRight(), padding.getBottom());
        loading = true;
        setClickable(false);
    }

    private void Init(Context context, AttributeSet attrs) {
        type = ButtonType.ACCEPT;
        // Captured once at construction; later changes to padding are overwritten when loading is
        // disabled.
        padding = new Paddings(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingRight(), this.getPaddingBottom());
        progressAnimationLeft = (LayerDrawable)getResources().getDrawable(R.drawable.button_accept_animation);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoadingState(Boolean state) {
        if (state) {
            enableLoadingState();
        } else {
            disableLoadingState();
        }
    }
}
