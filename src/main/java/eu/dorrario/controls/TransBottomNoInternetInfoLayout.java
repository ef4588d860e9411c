/*
 * A bottom bar that shows a no-internet message and fades in and out. The three-argument
 * constructor inflates the bar's layout and applies the optional text, text colour and background
 * colour attributes, treating opaque white as unset. mAnimationInProgress counts as visible, so
 * hide works during a fade-in and show is ignored during a fade-out. Only the hide paths forward
 * animation callbacks to the listener set with setAnimationHideListener; the view becomes GONE
 * only after the fade-out ends.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.dorrario.R;

public class TransBottomNoInternetInfoLayout extends LinearLayout {

    TextView mTextView;
    LinearLayout mLinearLayout;
    private Animation.AnimationListener mAnimationHideListener;
    private boolean mAnimationInProgress = false;

    /**
     * This constructor inflates nothing, so the text and bar views stay null and the widget has no
     * content.
     */
    public TransBottomNoInternetInfoLayout(Context context) {
        super(context);
    }

    /**
     * Create a new instance of the widget.
     *
     * @param context the context (calling activity)
     * @param attrs attribute set as supplied by the XML file.
     * @param defStyle default style.
     */
    public TransBottomNoInternetInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Any exception during inflation or attribute reading is swallowed, leaving whatever was
        // inflated before it.
        try {
            // Inflate the layout for the view.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.trans_bottom_nointernet_info_bar, this, true);

            mTextView = (TextView) findViewById(R.id.noInternetInfo);
            mLinearLayout = (LinearLayout) findViewById(R.id.info_bar);

            // Get the styleable attributes
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.TransBottomNoInternetInfoLayout, defStyle, 0);
            try {

            // Attributes are applied only when both child views were found in the inflated layout.
            if ((mTextView != null)&&(mLinearLayout != null)) {
                // No Internet Message
                String message = a.getString(R.styleable.TransBottomNoInternetInfoLayout_transBottomNoInternetInfoLayoutText);
                if (message != null) {
                    mTextView.setText(message);
                }

                // Text color
                int color = a
                        .getColor(
                                R.styleable.TransBottomNoInternetInfoLayout_transBottomNoInternetInfoLayoutTextColor,
                                0xFFFFFFFF);
                // The default is opaque white, so a colour equal to it counts as unset and the
                // layout's own colour is kept.
                if (color != 0xFFFFFFFF) {
                    mTextView.setTextColor(color);
                }

                // Background color
                int bgcolor = a
                        .getColor(
                                R.styleable.TransBottomNoInternetInfoLayout_transBottomNoInternetInfoLayoutBackgroundColor,
                                0xFFFFFFFF);

                // The same colour goes on the text view too, so its background matches the bar.
                if (bgcolor != 0xFFFFFFFF) {
                    mLinearLayout.setBackgroundColor(bgcolor);
                    mTextView.setBackgroundColor(bgcolor);
                }
            }
            } finally {
                a.recycle();
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    public TransBottomNoInternetInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAnimationHideListener(Animation.AnimationListener l) {
        mAnimationHideListener = l;
    }

    public void unsetAnimationHideListener() {
        mAnimationHideListener = null;
    }

    public boolean isVisible() {
        // A running fade counts as visible in either direction, which makes show a no-op during a
        // fade-out.
        return  (mAnimationInProgress ||(getVisibility() == View.VISIBLE));
    }

    public boolean isAnimationInProgress() {
        return mAnimationInProgress;
    }

    public void hide() {
        if (isVisible()) {
            Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_bottom_nointernet_info_bar);
            // Set before the fade starts and cleared in onAnimationEnd, so isVisible stays true
            // while the bar fades out.
            mAnimationInProgress = true;
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationEnd(animation);
                    // The view becomes GONE only when the animation ends, so the fade-out is seen.
                    setVisibility(GONE);
                    mAnimationInProgress = false;
                }
            });
            startAnimation(animationFadeOut);
        }
    }

    public void hideDelayed(long delay) {
        if (isVisible()) {
            Animation animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout_bottom_nointernet_info_bar);
            // The flag is set immediately, so throughout the delay the bar counts as visible and
            // show does nothing.
            mAnimationInProgress = true;
            animationFadeOut.setStartOffset(delay);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationStart(animation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationRepeat(animation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mAnimationHideListener != null) mAnimationHideListener.onAnimationEnd(animation);
                    setVisibility(GONE);
                    mAnimationInProgress = false;
                }
            });

            startAnimation(animationFadeOut);
        }
    }

    public void cancelAnimation() {
        // Detaches the current animation from the view; mAnimationInProgress is not changed here.
        setAnimation(null);
        clearAnimation();
    }

    public void show() {
        if (!isVisible()) {
            Animation animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fadein_bottom_nointernet_info_bar);
            mAnimationInProgress = true;
            // Fade-in callbacks are not passed to mAnimationHideListener; only the hide paths
            // notify it.
            animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }

                @Override
                public void onAnimationRepeat(Animation animation) { }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(VISIBLE);
                    mAnimationInProgress = false;
                }
            });
            // The view is made visible before the fade-in starts so the animation is drawn;
            // onAnimationEnd sets it again.
            setVisibility(VISIBLE);
            startAnimation(animationFadeIn);
        }
    }

}
