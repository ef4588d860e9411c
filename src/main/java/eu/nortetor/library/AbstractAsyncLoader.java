package eu.nortetor.library;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader that keeps its last delivered result in mResult, hands it out again on restart, and
 * passes results that are no longer used to releaseResources.
 */
public abstract class AbstractAsyncLoader<D> extends AsyncTaskLoader<D> {

    /**
     * The result last delivered, or null before the first load and after a reset.
     */
    protected D mResult;

    public AbstractAsyncLoader(Context context) {
        super(context);
    }

    /**
     * Frees a result that no one uses any more.
     */
    protected abstract void releaseResources(D result);

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            if (data != null) {
                releaseResources(data);
            }
            return;
        }
        D oldResult = mResult;
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The old result is freed only after the new one has reached the callbacks.
        if (oldResult != null && oldResult != data) {
            releaseResources(oldResult);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        if (data != null && data != mResult) {
            releaseResources(data);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mResult != null) {
            releaseResources(mResult);
            mResult = null;
        }
    }
}
