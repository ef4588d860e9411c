/*
 * Wraps a TransButton from the trans_scroll_button layout, labelled from the textScrollButton
 * attribute; a string reference wins over a literal. hide fades the view out, passes each
 * animation callback on to the optional hide listener, and leaves the view INVISIBLE, so it keeps
 * its layout space. Only hiding is animated; the view becomes visible again through setVisibility.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.dorrario.R;

public class TransScrollButton extends FrameLayout {

    private String mText;
    private TransButton mTransButton;

    private Animation.AnimationListener mAnimationHideListener;
    /**
     * Set when a fade-out starts and cleared when it ends; isVisible treats it as visible.
     */
    private boolean mAnimationInProgress = false;

    public TransScrollButton(Context context) {
        this(context, null);
    }

    public TransScrollButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransScrollButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TransScrollButton, defStyle, 0);

        // Failures while reading attributes or inflating are ignored, so getTransButton can return
        // null.
        try {
            TypedValue tValue = new TypedValue();
            ta.getValue(R.styleable.TransScrollButton_textScrollButton, tValue);
            if (tValue.resourceId > 0) {
                mText = getContext().getResources().getString(tValue.resourceId);
            } else if (tValue.string != null) {
                mText = tValue.string.toString();
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            inflater.inflate(R.layout.trans_scroll_button, this, true);

            mTransButton = (TransButton) this.findViewById(R.id.btTransScroll);

            if (mTransButton != null) {
                mTransButton.setText(mText);
            }

        } catch (Exception e) {

        } finally {
            ta.recycle();
        }
    }

    /**
     * Returned as a TextView; its label is the one set in the constructor unless a caller changes
     * it.
     */
    public TextView getTransButton() {
        return mTransButton;
    }

    public void setAnimationHideListener(Animation.AnimationListener listener) {
        mAnimationHideListener = listener;
    }

    public void unsetAnimationHideListener() {
        mAnimationHideListener = null;
    }

    public boolean isVisible() {
        return mAnimationInProgress || getVisibility() == VISIBLE;
    }

    public boolean isAnimationInProgress() { return mAnimationInProgress; }

    public void hide() {
        if(isVisible()) {
            Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            // The flag is set before the animation starts, so a second hide during the fade still
            // passes isVisible and restarts the fade-out.
            mAnimationInProgress = true;
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mAnimationHideListener != null) {
                        mAnimationHideListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if(mAnimationHideListener != null) {
                        mAnimationHideListener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The caller's listener runs before the view turns INVISIBLE and before the
                    // flag is cleared.
                    if(mAnimationHideListener != null) {
                        mAnimationHideListener.onAnimationEnd(animation);
                    }
                    TransScrollButton.this.setVisibility(INVISIBLE);
                    mAnimationInProgress = false;
                }
            });
            startAnimation(animationFadeOut);
        }
    }
}
