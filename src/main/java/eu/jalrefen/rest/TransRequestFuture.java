package eu.jalrefen.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Blocking listener of a TransRequest: a worker thread queues the request and waits in get() for
 * its ResponseObject. A Volley error comes out of get() as an ExecutionException with the error as
 * its cause. Must not be called on the main thread, which delivers the answer.
 */
public class TransRequestFuture<T> implements Future<ResponseObject<T>>, TransBaseRequest.Listener<T>,
        Response.ErrorListener {

    private Request<?> request;
    private boolean done;
    private ResponseObject<T> result;
    private VolleyError error;

    public static <E> TransRequestFuture<E> newFuture() {
        return new TransRequestFuture<E>();
    }

    private TransRequestFuture() {
    }

    public void setRequest(Request<?> request) {
        this.request = request;
        if (done && request != null) {
            request.cancel();
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (request == null || isDone()) {
            return false;
        }
        request.cancel();
        notifyAll();
        return true;
    }

    @Override
    public ResponseObject<T> get() throws InterruptedException, ExecutionException {
        try {
            return doGet(0);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public ResponseObject<T> get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    private synchronized ResponseObject<T> doGet(long timeoutMs)
            throws InterruptedException, ExecutionException, TimeoutException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done && !isCancelled()) {
            if (timeoutMs == 0) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new TimeoutException();
                }
                wait(left);
            }
        }
        if (error != null) {
            throw new ExecutionException(error);
        }
        if (!done) {
            throw new InterruptedException("request cancelled");
        }
        return result;
    }

    @Override
    public boolean isCancelled() {
        return request != null && request.isCanceled();
    }

    @Override
    public synchronized boolean isDone() {
        return done || isCancelled();
    }

    @Override
    public synchronized void onResponse(ResponseObject<T> response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError volleyError) {
        done = true;
        error = volleyError;
        notifyAll();
    }
}
