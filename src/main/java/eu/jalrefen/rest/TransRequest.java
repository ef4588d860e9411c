/*
 * Concrete JSON request that sends its body with a versioned JSON content type. It also offers a
 * timeout helper with one retry and a typed RequestFuture factory for blocking calls.
 */
package eu.jalrefen.rest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;

public class TransRequest<T> extends TransBaseRequest<T> {

    /**
     * Returned as the body Content-Type so the server sees the API version.
     */
    private final String API_VERSION = "application/json; version=1";

    public TransRequest(int method, String url, String requestBody, Listener<T> listener,
                        Response.ErrorListener errorListener, Class<T> type) {
        super(method, url, requestBody, listener, errorListener, type);

    }

    public TransRequest(int method, String url, String requestBody, Listener<T> listener,
                        Response.ErrorListener errorListener, Class<T> type, String clientId, Gson gson) {
        super(method, url, requestBody, listener, errorListener, type, clientId, gson);

    }

    public TransRequest(int method, String url, String requestBody, TransListener<T> requestListener) {
        super(method, url, requestBody, requestListener);

    }

    public static <E> RequestFuture<ResponseObject<E>> getTransRequestFuture() {
        return RequestFuture.newFuture();
    }

    @Override
    public String getBodyContentType() {

        return API_VERSION;
    }

    public void setTimeOut(int milliSeconds) {
        // One retry with backoff multiplier 1.0; Volley grows the timeout by that factor for the
        // retry, so 5000 gives 5000 ms, then 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(milliSeconds, 1, 1.0F));
    }
}
