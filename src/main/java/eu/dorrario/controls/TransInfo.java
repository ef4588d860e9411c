/*
 * Banner built from the trans_info layout, with its text taken from the text attribute; a string
 * reference wins over a literal. show and hide run fade animations and pass each callback on to
 * the caller's optional show or hide listener. Both share mAnimationInProgress, which keeps
 * isVisible true during either fade, so show is ignored while a fade-out is still running and hide
 * can start during a fade-in.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.dorrario.R;

/**
 * Info banner with a text and a close image. show/hide fade it in and out; show makes it visible
 * before the fade-in starts, hide makes it gone when the fade-out ends.
 */
public class TransInfo extends FrameLayout {

    private String mText;
    private TextView mTextView;
    private View mImageView;

    private Animation.AnimationListener mAnimationShowListener;
    private Animation.AnimationListener mAnimationHideListener;

    /**
     * True from the start of a fade until its end callback; isVisible counts it as visible.
     */
    private boolean mAnimationInProgress = false;

    public TransInfo(Context context) {
        this(context, null);
    }

    public TransInfo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransInfo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TransInfo, defStyle, 0);

        // Failures while reading attributes or inflating are ignored, so the view still exists but
        // getTextView can return null.
        try {
            TypedValue tValue = new TypedValue();
            ta.getValue(R.styleable.TransInfo_text, tValue);
            // A reference is resolved through resources, otherwise a literal string is used; with
            // neither, mText stays null and the text view shows nothing.
            if (tValue.resourceId > 0) {
                mText = getContext().getResources().getString(tValue.resourceId);
            } else if (tValue.string != null) {
                mText = tValue.string.toString();
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            inflater.inflate(R.layout.trans_info, this, true);

            mTextView = (TextView) this.findViewById(R.id.transInfoText);

            if (mTextView != null) {
                mTextView.setText(mText);
            }

            mImageView = findViewById(R.id.transInfoImage);

            if (mImageView != null) {
                // Tapping the close image runs the same fade-out as hide.
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hide();
                    }
                });
            }

        } catch (Exception e) {

        } finally {
            ta.recycle();
        }
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setAnimationShowListener(Animation.AnimationListener listener) {
        mAnimationShowListener   = listener;
    }

    public void unsetAnimationShowListener() {
        mAnimationShowListener = null;
    }

    public void setAnimationHideListener(Animation.AnimationListener listener) {
        mAnimationHideListener = listener;
    }

    public void unsetAnimationHideListener() {
        mAnimationHideListener = null;
    }

    public void show() {
        // Skipped while already visible or while either fade is running.
        if(!isVisible()) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if(mAnimationShowListener != null) {
                        mAnimationShowListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if(mAnimationShowListener != null) {
                        mAnimationShowListener.onAnimationRepeat(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The caller's listener runs before the in-progress flag is cleared.
                    if(mAnimationShowListener != null) {
                        mAnimationShowListener.onAnimationEnd(animation);
                    }
                    TransInfo.this.setVisibility(VISIBLE);
                    mAnimationInProgress = false;
                }
            });
            // Made visible before the animation starts so the fade-in is drawn; the flag is set
            // just after, so isVisible stays true for the whole fade.
            TransInfo.this.setVisibility(VISIBLE);
            startAnimation(animationFadeIn);
            mAnimationInProgress = true;
        }
    }

    public boolean isVisible() {
        // Example: right after hide starts, visibility is still VISIBLE and the flag is true; once
        // the fade-out ends the view is GONE and the flag false, so this returns false.
        return mAnimationInProgress || getVisibility() == VISIBLE;
    }

    public void hide() {
        // Runs while visible or during a fade; a fade-out started during a fade-in replaces that
        // animation on this view.
        if(isVisible()) {
            Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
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
                    // The caller's hide listener runs while the view is still visible, before GONE
                    // removes it from the layout and the flag is cleared.
                    if(mAnimationHideListener != null) {
                        mAnimationHideListener.onAnimationEnd(animation);
                    }
                    TransInfo.this.setVisibility(GONE);
                    mAnimationInProgress = false;
                }
            });
            startAnimation(animationFadeOut);
            mAnimationInProgress = true;
        }
    }
}
