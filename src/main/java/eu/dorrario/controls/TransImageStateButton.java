/*
 * Checkable image-with-caption control built from a layout that provides a CheckedImageView with
 * id image and a TextView with id description. Either view may be missing from the layout, and is
 * then skipped. The constructor reads the image, its size and scale type, the caption, the group,
 * and the initial checked and enabled state from XML. Taps reach onTouch, which toggles or forces
 * the checked state and, once the control is checked, walks a view subtree to uncheck other
 * ICheckable controls in the same group, like radio buttons. setChecked updates the drawable
 * state, listeners, image and caption colour together, and onLayout shrinks or wraps the caption
 * to fit the image width.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import eu.dorrario.R;
import eu.dorrario.interfaces.ICheckable;

import java.util.ArrayList;
import java.util.List;

public class TransImageStateButton extends FrameLayout implements ICheckable, View.OnTouchListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(TransImageStateButton buttonView, boolean isChecked);
    }

    /**
     * Alpha out of 255 for the image drawable and caption colour while disabled; enabled uses 200.
     */
    private final static int DISABLED_ALPHA = 35; // ~14%;

    /**
     * Indexed by the integer scaleType attribute, so the attribute's values must follow this
     * order; for example 3 selects FIT_CENTER.
     */
    private static final ImageView.ScaleType[] sScaleTypeArray = {ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY, ImageView.ScaleType.FIT_START, ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END, ImageView.ScaleType.CENTER, ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private TextView mDescription;
    private CheckedImageView mImage;
    /**
     * The constructor sets the opposite of the declared value before setChecked, so either value
     * runs the full change path (drawable state, image, text colour).
     */
    private boolean mChecked = true;
    /**
     * Notified in registration order on each real change of mChecked; duplicates are kept, so a
     * listener added twice runs twice.
     */
    private List<OnCheckedChangeListener> mOnCheckedChangeListeners = new ArrayList<OnCheckedChangeListener>();

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private Drawable mDrawable;
    /**
     * Only the constructor writes this, from the enabled attribute; later setEnabled calls leave
     * it unchanged.
     */
    private boolean mEnabled;
    /**
     * Group given as text; getGroup prefers it over mGroupResource, and group members are then
     * searched only under this view's parent.
     */
    private String mGroup;
    /**
     * Id of a view whose subtree holds the group, looked up from the root view; 0 means no
     * resource group.
     */
    private int mGroupResource;
    /**
     * When true, a tap always leaves this control checked instead of toggling it.
     */
    private boolean mPreventUncheck;

    /**
     * Merged into the drawable state while checked, so state-list drawables can react to
     * state_checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public TransImageStateButton(Context context) {
        this(context, null);
    }

    public TransImageStateButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransImageStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the XML attributes and the given default style; the array is recycled
        // in finally even if inflation fails.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TransImageStateButton, defStyle, 0);
        try {
            boolean checked = ta.getBoolean(R.styleable.TransImageStateButton_checked, false);
            mEnabled = ta.getBoolean(R.styleable.TransImageStateButton_enabled, true);

            TypedValue typedGroup = new TypedValue();
            ta.getValue(R.styleable.TransImageStateButton_group, typedGroup);

            // A literal string becomes mGroup, and a reference becomes mGroupResource, which is
            // used as a view id; with neither, the control has no group.
            if (typedGroup.type == TypedValue.TYPE_STRING) {
                mGroup = typedGroup.string.toString();
            } else if (typedGroup.resourceId > 0) {
                mGroupResource = typedGroup.resourceId;
            }

            // -1 when absent; for that value or any out-of-range one, the layout's own scale type
            // is kept.
            int scaleType = ta.getInt(R.styleable.TransImageStateButton_scaleType, -1);

            TypedValue typedDescription = new TypedValue();
            ta.getValue(R.styleable.TransImageStateButton_descripion, typedDescription);

            String description = null;

            // A literal caption is used as is and a string reference is resolved through
            // resources; otherwise description stays null and the layout's caption text remains.
            if (typedDescription.type == TypedValue.TYPE_STRING) {
                description = typedDescription.string.toString();
            } else if (typedDescription.resourceId > 0) {
                description = getContext().getResources().getString(typedDescription.resourceId);
            }

            mDrawable = ta.getDrawable(R.styleable.TransImageStateButton_src);
            // -1 marks an absent size, and the image's layout value is then kept; for example,
            // without imgHeight the layout's wrap_content stays.
            int width = ta.getDimensionPixelSize(R.styleable.TransImageStateButton_imgWidth, -1);
            int height = ta.getDimensionPixelSize(R.styleable.TransImageStateButton_imgHeight, -1);

            // Another layout can replace the default if it uses the same ids; any view it lacks is
            // left null.
            int resourceId = ta.getResourceId(R.styleable.TransImageStateButton_internalLayout, R.layout.trans_image_state_button);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resourceId, this, true);

            mImage = (CheckedImageView) findViewById(R.id.image);
            mDescription = (TextView) findViewById(R.id.description);

            // Image settings apply only when a src drawable was given, so without one the layout's
            // image, scale type and size stay untouched.
            if (mImage != null && mDrawable != null) {
                mImage.setImageDrawable(mDrawable);

                if (scaleType >= 0 && scaleType < sScaleTypeArray.length) {
                    mImage.setScaleType(sScaleTypeArray[scaleType]);
                }

                ViewGroup.LayoutParams layoutParams = mImage.getLayoutParams();

                if (height < 0) {
                    height = layoutParams.height;
                }

                layoutParams.height = height;

                if (width < 0) {
                    width = layoutParams.width;
                }

                layoutParams.width = width;

                mImage.setLayoutParams(layoutParams);
            }

            if (mDescription != null && description != null) {
                mDescription.setText(description);
            }

            mChecked = !checked;
            setChecked(checked);
            // Runs after setChecked and overwrites the caption colour chosen there with the fixed
            // enabled or disabled colour; it also sets the image drawable's alpha.
            this.setEnabled(mEnabled);
            mPreventUncheck = false;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        } finally {
            ta.recycle();
        }

        // The view handles its own touches; onTouch explains why this takes the place of click
        // handling for taps.
        this.setOnTouchListener(this);
    }

    /**
     * Fits the caption into the image's measured width, or this view's width without an image,
     * measuring with the default typeface at the caption's current pixel size. Text that is too
     * wide and has several words (split at hyphens if any, else at spaces) goes one word per line,
     * with the separators dropped, at 2 px smaller. A single word shrinks 1 px at a time until it
     * fits. Example: Car Park at 14 px, wider than the image, becomes Car and Park on two lines at
     * 12 px.
     */
    private void setDescriptionText() {
        if(mDescription != null) {
            // Replaced below by the caption's real size in pixels.
            float textSize = 14;
            String text = mDescription.getText().toString();

            Rect bounds = new Rect();
            if (mDescription != null) {
                textSize = mDescription.getTextSize();
            }

            int width;

            if (mImage != null) {
                width = mImage.getMeasuredWidth();
            } else {
                width = getMeasuredWidth();
            }

            int height;

            if (mImage != null) {
                height = mImage.getMeasuredHeight();
            } else {
                height = getMeasuredHeight();
            }

            int textLength = text.length();

            Paint textPaint = new Paint();
            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, textLength, bounds);

            if (width < bounds.width()) {
                String split;
                if(text.contains("-")) {
                    split = "-";
                } else {
                    split = " ";
                }
                // Both separators are literal as regular expressions; trailing empty pieces are
                // dropped, so Car- yields one part and takes the shrinking branch.
                String[] parts = text.split(split);
                if(parts.length > 1) {
                    // The 2 px step is applied once, without measuring the wrapped lines again.
                    textSize = textSize - 2;
                    mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    SpannableStringBuilder spanstr = new SpannableStringBuilder(parts[0]);
                    for(int i = 1; i < parts.length; i++) {
                        spanstr.append("\n");
                        spanstr.append(parts[i]);
                    }

                    mDescription.setText(spanstr);
                } else if (!text.matches("^(\\w+)\\r?\\n(.*)$")){
                    // The textSize > 0 check ends the loop at size 0 even if the text never fits.
                    while (width < bounds.width() && textSize > 0) {
                        textSize--;
                        textPaint.setTextSize(textSize);
                        textPaint.getTextBounds(text, 0, textLength, bounds);
                    }

                    mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Caption fitting needs measured sizes, so it runs after the children are laid out, and
        // only when this view's bounds changed.
        if (changed) {
            setDescriptionText();
        }
    }

    /**
     * Null is ignored, and the same listener can be added more than once.
     */
    public void addOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        if (onCheckedChangeListener != null) {
            mOnCheckedChangeListeners.add(onCheckedChangeListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only alpha changes: the caption keeps fixed RGB values, and the drawable alpha switches
        // between 200 and DISABLED_ALPHA.
        int alpha = enabled ? 200 : DISABLED_ALPHA;

        if(mImage != null && mImage.getDrawable() != null) {
            mImage.getDrawable().setAlpha(alpha);
        }
        if(mDescription != null) {
            int colorAlpha = Color.argb(alpha, 5, 40, 58);
            mDescription.setTextColor(colorAlpha);
        }

        // The framework calls a touch listener only on enabled views, so once this flag is off,
        // taps no longer reach onTouch.
        super.setEnabled(enabled);
    }

    public void removeOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        // Removes one occurrence; a listener added twice stays registered once.
        if (mOnCheckedChangeListeners.contains(onCheckedChangeListener)) {
            mOnCheckedChangeListeners.remove(onCheckedChangeListener);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(TransImageStateButton.class.getName());
        event.setChecked(mChecked);
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        // Reports this class name and the checked flag, and marks the node checkable, so
        // accessibility services present the control as a toggle.
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(TransImageStateButton.class.getName());
        info.setCheckable(true);
        info.setChecked(mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for state_checked, which mergeDrawableStates writes into the
        // array returned by super.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value does nothing, so no listener fires and nothing redraws.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();

            // Listeners run before the image and caption are updated, so a listener that reads
            // them still sees the previous state.
            for (OnCheckedChangeListener onCheckedChangeListener : mOnCheckedChangeListeners) {
                onCheckedChangeListener.onCheckedChanged(this, mChecked);
            }

            if (mImage != null) {
                mImage.setChecked(mChecked);
            }

            if(mDescription != null) {
                if (mChecked) {
                    // The caption colour follows the checked state until the next setEnabled call
                    // replaces it with the enabled or disabled colour.
                    mDescription.setTextColor((getContext().getResources().getColor(R.color.poiFilterSelected)));
                } else {
                    mDescription.setTextColor((getContext().getResources().getColor(R.color.poiFilterUnselected)));
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = true;

        // Returning true for ACTION_UP keeps the event from onTouchEvent, so performClick does not
        // also toggle on a tap. ACTION_DOWN is also consumed so the up event is delivered. Every
        // other action is passed on.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // Forced mode: a tap on an already checked control leaves it checked but still clears
            // the rest of its group.
            if(mPreventUncheck) {
                this.setChecked(true);
                checkGroup();
            } else {
                // Normal mode toggles, and clears the group only when the tap turned this control
                // on; unchecking leaves the others alone.
                toggle();
                if (isChecked()) {
                    checkGroup();
                }
            }
        } else if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            result = false;
        }

        return result;
    }

    /**
     * With a text group the search covers this view's parent and its descendants; with a resource
     * group it covers the subtree of the view with that id anywhere in the window. Nothing is
     * unchecked when there is no group, when the parent is not a ViewGroup, or when the id is not
     * found.
     */
    private void checkGroup() {
        ViewGroup viewGroup = null;

        if (mGroup != null) {
            if (this.getParent() instanceof ViewGroup) {
                viewGroup = (ViewGroup)this.getParent();
                uncheckControls(viewGroup);
            }
        } else if (mGroupResource > 0) {
            View v = this.getRootView().findViewById(mGroupResource);

            if (v instanceof  ViewGroup) {
                viewGroup = (ViewGroup)v;
                uncheckControls(viewGroup);
            }
        }
    }

    private void uncheckControls(ViewGroup viewGroup) {
        // Depth-first: nested containers are searched before their own group is compared, and this
        // control is skipped. Unchecking goes through each control's setChecked, so their
        // listeners fire.
        for (int index = 0; index < viewGroup.getChildCount(); index++) {
            View view = viewGroup.getChildAt(index);

            if (view instanceof ViewGroup) {
                uncheckControls((ViewGroup) view);
            }

            if (view != this && view instanceof ICheckable) {
                ICheckable imageStateButton = (ICheckable)view;
                TypedValue group = imageStateButton.getGroup();
                TypedValue thisGroup = this.getGroup();

                // Controls match only when their group types are equal: text groups compare by
                // text, other types by resource id. Example: two buttons with group fuel under one
                // parent uncheck each other.
                if (thisGroup.type == group.type) {
                    if (thisGroup.type == TypedValue.TYPE_STRING) {
                        if(thisGroup.string != null
                                && thisGroup.string.equals(group.string)) {
                            imageStateButton.setChecked(false);
                        }
                    } else if(thisGroup.resourceId == group.resourceId){
                        imageStateButton.setChecked(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        // Taps are consumed in onTouch, so this path handles programmatic and accessibility
        // clicks. It toggles without honouring mPreventUncheck or clearing the group, then lets
        // super notify any click listener.
        toggle();
        return super.performClick();
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // Only the checked flag is stored on top of the super state.
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
        // Goes through setChecked, so listeners fire and the caption colour updates when the saved
        // value differs from the current one.
        setChecked(ss.checked);
        requestLayout();
    }

    static class SavedState extends BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read as a boxed Boolean to match writeValue in writeToParcel; the read order must
            // follow the write order.
            checked = (Boolean) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

        @Override
        public String toString() {
            return "CompoundButton.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " checked=" + checked + "}";
        }

        /**
         * Lets the framework rebuild this state from a parcel, as Parcelable requires.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public void setGroup(TypedValue group) {
        if (group.type == TypedValue.TYPE_STRING) {
            mGroup = group.string.toString();
        } else if (group.resourceId > 0) {
            mGroupResource = group.resourceId;
        }
    }

    @Override
    public TypedValue getGroup() {
        TypedValue typeValue = new TypedValue();

        if (mGroup != null) {
            typeValue.string = mGroup;
            typeValue.type = TypedValue.TYPE_STRING;
        } else if (mGroupResource > 0) {
            typeValue.resourceId = mGroupResource;
            typeValue.type = 18;
        }

        return typeValue;
    }

    public boolean isPreventUncheck() {
        return mPreventUncheck;
    }

    public void setPreventUncheck(boolean mPreventUncheck) {
        this.mPreventUncheck = mPreventUncheck;
    }
}
