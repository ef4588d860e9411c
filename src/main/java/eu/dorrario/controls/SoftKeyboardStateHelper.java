package eu.dorrario.controls;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import eu.dorrario.interfaces.ISoftKeyboardStateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the soft keyboard opens or closes over the given root view. Opened and
 * closed always alternate: a state is reported only when it differs from the last one.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * A covered strip at the bottom of the window taller than this is taken for a keyboard; the
     * navigation bar stays below it.
     */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 150;

    private final View mRootView;
    private final List<ISoftKeyboardStateListener> mListeners = new ArrayList<ISoftKeyboardStateListener>();
    private boolean mOpened = false;

    public SoftKeyboardStateHelper(View rootView) {
        mRootView = rootView;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(ISoftKeyboardStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int covered = mRootView.getRootView().getHeight() - visible.bottom;
        int threshold = (int) (KEYBOARD_MIN_HEIGHT_DP * mRootView.getResources().getDisplayMetrics().density);

        if (!mOpened && covered > threshold) {
            mOpened = true;
            for (ISoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardOpened(covered);
            }
        } else if (mOpened && covered <= threshold) {
            mOpened = false;
            for (ISoftKeyboardStateListener listener : mListeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
}
