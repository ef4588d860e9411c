package eu.dorrario.controls.SnackBar;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import eu.dorrario.R;

import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * A message bar at the bottom of an activity, with an optional action button. Messages given while
 * one is shown wait in a stack and are shown one after another; each hides when its duration ends
 * or its action is clicked.
 */
public class SnackBar {

    public interface OnMessageClickListener {
        void onMessageClick(Parcelable token);
    }

    /**
     * stackSize is the number of messages in the stack, the shown one included, after the change.
     */
    public interface OnVisibilityChangeListener {
        void onShow(int stackSize);

        void onHide(int stackSize);
    }

    private static final WeakHashMap<Activity, SnackBar> sBars = new WeakHashMap<Activity, SnackBar>();

    private final View mContainer;
    private final TextView mMessage;
    private final Button mAction;
    private final LinkedList<Snack> mSnacks = new LinkedList<Snack>();
    private final Handler mHandler = new Handler();
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideCurrent();
        }
    };

    private SnackBar(final Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        mContainer = activity.getLayoutInflater().inflate(R.layout.snackbar, content, false);
        content.addView(mContainer);
        mContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (sBars.get(activity) == SnackBar.this) {
                    sBars.remove(activity);
                }
            }
        });
        mContainer.setVisibility(View.GONE);
        mMessage = (TextView) mContainer.findViewById(R.id.snackMessage);
        mAction = (Button) mContainer.findViewById(R.id.snackAction);
        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Snack snack = mSnacks.peek();
                if (snack != null && snack.clickListener != null) {
                    snack.clickListener.onMessageClick(snack.token);
                }
                hideCurrent();
            }
        });
    }

    private static SnackBar of(Activity activity) {
        SnackBar bar = sBars.get(activity);
        if (bar == null) {
            bar = new SnackBar(activity);
            sBars.put(activity, bar);
        }
        return bar;
    }

    private void add(Snack snack) {
        mSnacks.add(snack);
        if (mSnacks.size() == 1) {
            showCurrent();
        }
    }

    private void showCurrent() {
        Snack snack = mSnacks.peek();
        mMessage.setText(snack.message);
        if (snack.actionMessage != null) {
            mAction.setText(snack.actionMessage);
            if (snack.actionTextColor != null) {
                mAction.setTextColor(snack.actionTextColor);
            }
            mAction.setVisibility(View.VISIBLE);
        } else {
            mAction.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams params = mContainer.getLayoutParams();
        params.height = snack.height > 0 ? snack.height : ViewGroup.LayoutParams.WRAP_CONTENT;
        mContainer.setLayoutParams(params);
        mContainer.setVisibility(View.VISIBLE);
        if (snack.visibilityListener != null) {
            snack.visibilityListener.onShow(mSnacks.size());
        }
        mHandler.postDelayed(mHideRunnable, snack.duration);
    }

    private void hideCurrent() {
        mHandler.removeCallbacks(mHideRunnable);
        Snack snack = mSnacks.poll();
        if (snack == null) {
            return;
        }
        mContainer.setVisibility(View.GONE);
        if (snack.visibilityListener != null) {
            snack.visibilityListener.onHide(mSnacks.size());
        }
        if (!mSnacks.isEmpty()) {
            showCurrent();
        }
    }

    private static class Snack {
        String message;
        String actionMessage;
        Integer actionTextColor;
        short duration = 3000;
        int height;
        Parcelable token;
        OnMessageClickListener clickListener;
        OnVisibilityChangeListener visibilityListener;
    }

    public static class Builder {

        private final Activity mActivity;
        private final Snack mSnack = new Snack();

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder withMessage(String message) {
            mSnack.message = message;
            return this;
        }

        public Builder withActionMessageId(int actionMessageResId) {
            mSnack.actionMessage = mActivity.getString(actionMessageResId);
            return this;
        }

        /**
         * In milliseconds.
         */
        public Builder withDuration(short duration) {
            mSnack.duration = duration;
            return this;
        }

        public Builder withActionTextColorId(int colorResId) {
            mSnack.actionTextColor = mActivity.getResources().getColor(colorResId);
            return this;
        }

        public Builder withOnClickListener(OnMessageClickListener listener) {
            mSnack.clickListener = listener;
            return this;
        }

        /**
         * Handed back to the click listener, so that it knows which message was clicked.
         */
        public Builder withToken(Parcelable token) {
            mSnack.token = token;
            return this;
        }

        /**
         * In dp.
         */
        public Builder withSnackBarHeight(int height) {
            mSnack.height = (int) (height * mActivity.getResources().getDisplayMetrics().density);
            return this;
        }

        public Builder withVisibilityChangeListener(OnVisibilityChangeListener listener) {
            mSnack.visibilityListener = listener;
            return this;
        }

        public void show() {
            of(mActivity).add(mSnack);
        }
    }
}
