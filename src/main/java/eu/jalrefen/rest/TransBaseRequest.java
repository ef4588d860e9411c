/*
 * Volley JSON request base that adds an encoded client_id query parameter, merges headers, lets an
 * authentication handler intercept errors, and parses the server envelope into a
 * ResponseObject<T>. Volley calls parseNetworkResponse, which decodes the body through a
 * registered TransRequestResponseData deserializer. deliverResponse then passes the result to the
 * listener and, for requests built with a TransListener, sends a FinishResponse. Errors go first
 * to the TransRequestAuthentication handler, which may consume them; otherwise the error listener
 * and the finish callback run. The mHeaders map is shared by getHeaders, setHeaders and
 * setAuthenticationHeaders.
 */
package eu.jalrefen.rest;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import eu.jalrefen.library.interfaces.ITransRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class TransBaseRequest<T> extends JsonRequest<ResponseObject<T>> implements ITransRequest {

    /**
     * Headers sent with the request; getHeaders copies Volley's own headers into this same map,
     * and setHeaders replaces the map object itself.
     */
    protected Map<String, String> mHeaders = new HashMap<String, String>();
    private RequestType type = RequestType.NORMAL;
    protected Class<T> dataType;
    /**
     * Priority captured from Volley at construction; getPriority falls back to Volley's value
     * while this is null.
     */
    private Priority mPriority;
    protected TransRequestAuthentication requestAuthentication;
    /**
     * Set only by the TransListener constructors; only then is onFinish called after a response or
     * error.
     */
    protected TransListener<T> mListener;
    protected Gson mGson;
    protected String mClientId;

    public final RequestType getType() {
        return type;
    }

    public final void setType(RequestType type) {
        this.type = type;
    }

    public void setClientId(String clientId) {
        this.mClientId = clientId;
    }

    public void setGson(Gson gson) {
        this.mGson = gson;
    }

    public TransBaseRequest(int method, String url, String requestBody, Listener<T> listener,
            Response.ErrorListener errorListener, Class<T> dType) {

        super(method, url, requestBody, listener, errorListener);
        this.dataType = dType;
        // Requests built through the listener/error-listener constructors are marked not to use
        // Volley's cache.
        this.setShouldCache(false);

        this.mPriority = super.getPriority();
    }

    public TransBaseRequest(int method, String url, String requestBody, Listener<T> listener,
            Response.ErrorListener errorListener, Class<T> dType, String clientId, Gson gson) {

        super(method, url, requestBody, listener, errorListener);
        this.dataType = dType;
        this.setShouldCache(false);

        this.mPriority = super.getPriority();

        this.mClientId = clientId;
        this.mGson = gson;
    }

    public TransBaseRequest(int method, String url, String requestBody, TransListener<T> listener) {
        super(method, url, requestBody, listener, listener);

        this.mListener = listener;
        // The element class used for parsing comes from the listener instead of a separate
        // argument.
        this.dataType = listener.getDataType();

        this.mPriority = super.getPriority();
    }

    public TransBaseRequest(int method, String url, String requestBody, TransListener<T> listener, String clientId,
            Gson gson) {
        super(method, url, requestBody, listener, listener);

        this.mListener = listener;
        this.dataType = listener.getDataType();

        this.mClientId = clientId;
        this.mGson = gson;
    }

    @Override
    protected final void deliverResponse(ResponseObject<T> response) {
        super.deliverResponse(response);

        // onFinish runs after onResponse, so the listener has the data before the finish signal.
        if(this.mListener != null) {
            this.mListener.onFinish(new FinishResponse(response));
        }
    }

    @Override
    public final void deliverError(VolleyError error) {

        if(this.requestAuthentication != null) {

            // Only a String tag is passed on as the request id; any other tag, or none, yields
            // null.
            String requestId = null;
            if(getTag() != null) {
                if(getTag() instanceof  String) {
                    requestId = getTag().toString();
                }
            }

            // A true return means the handler took over the error, so neither the error listener
            // nor onFinish is called.
            if(requestAuthentication.OnAuthenticationError(error, requestId)) {
                return;
            }
        }

        super.deliverError(error);

        if(mListener != null) {
            mListener.onFinish(new FinishResponse(error));
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Volley's headers are copied into mHeaders, overwriting entries with the same key; an
        // empty map adds nothing.
        if (super.getHeaders() != null && !super.getHeaders().equals(Collections.emptyMap()))
            mHeaders.putAll(super.getHeaders());

        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public void setRequestAuthentication(TransRequestAuthentication requestAuthentication) {
        this.requestAuthentication = requestAuthentication;
    }

    @Override
    public void setAuthenticationHeaders(Map<String, String> headers) {

        // Authentication headers are applied only when an Authorization header is already present;
        // otherwise the call does nothing. Each given header then replaces any value under the
        // same key, and new keys are added.
        if(mHeaders.containsKey("Authorization")) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {

                if (mHeaders.containsKey(entry.getKey())) {
                    mHeaders.remove(entry.getKey());
                }

                mHeaders.put(entry.getKey(), entry.getValue());
            }
        }
    }

    @Override
    public final String getUrl() {
        String resultUrl;

        // With a null or empty client id the URL is returned unchanged.
        if (mClientId == null || mClientId.length() == 0) {
            resultUrl = super.getUrl();
        } else {
            StringBuilder url = new StringBuilder(super.getUrl());
            // Example: URL /items?page=2 with client id "a b" gives /items?page=2&client_id=a+b; a
            // URL without a query string gets ? as the separator instead.
            url.append(super.getUrl().contains("?") ? "&" : "?");
            try {
                url.append("client_id=" + URLEncoder.encode(mClientId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            resultUrl = url.toString();
        }

        return resultUrl;
    }

    @Override
    protected Response<ResponseObject<T>> parseNetworkResponse(NetworkResponse response) {
        Response resp;
        String jsonString;

        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            // An HTML document body is reported as a parse error rather than parsed as JSON.
            if (jsonString.startsWith("<!DOCTYPE")) {
                resp = Response.error(new ParseError());
            } else {

                // Falls back to a default Gson when none was supplied; the chosen instance is kept
                // for later calls.
                mGson = (mGson == null ? new Gson() : mGson);

                // This instance carries the element class and Gson; registering it as the adapter
                // makes Gson call its deserialize, which returns a new instance holding the parsed
                // result.
                TransRequestResponseData<T> userResult = new TransRequestResponseData<T>(dataType, mGson);

                // For an empty body nothing is parsed, and the success response carries the
                // still-null result of this unparsed instance.
                if (jsonString != null && jsonString.length() > 0) {
                    Log.d("Response - Url", getUrl());
                    Log.d("Response", jsonString);

                    Gson gson = new GsonBuilder().serializeNulls()
                            .registerTypeAdapter(TransRequestResponseData.class, userResult).create();

                    userResult = gson.fromJson(jsonString, TransRequestResponseData.class);
                }

                resp = Response.success(userResult.getResult(), HttpHeaderParser.parseCacheHeaders(response));
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Log.d("JsonSyntaxException", e.getMessage());
            resp = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.d("EncodingException", e.getMessage());
            resp = Response.error(new ParseError(e));
        }

        return resp;
    }

    /**
     * Request category read through getType; callers assign it with setType.
     */
    public enum RequestType {
        NORMAL, REFRESH_TOKEN, INVALID_TOKEN, FILE
    }

    public interface RequestHeaders {
        public Map<String, String> prepareHeaders();
    }

    public interface ListenerDataType<T> {

        Class<T> getDataType();
    }

    public interface FinishListener {

        void onFinish(FinishResponse response);
    }

    public interface TransListener<T> extends Listener<T>, Response.ErrorListener, ListenerDataType<T>,
            FinishListener {

    }

    public interface Listener<T> extends Response.Listener<ResponseObject<T>> {

        void onResponse(ResponseObject<T> response);
    }

    public interface TransRequestAuthentication {

        boolean OnAuthenticationError(VolleyError error, String requestId);

        void setRequest(Request<?> request);
    }

    public class ResponseResult<T> {

        private ResponseObject<T> result;

        public ResponseObject<T> getResult() {
            return result;
        }

        public void setResult(ResponseObject<T> result) {
            this.result = result;
        }
    }

    @Override
    public Priority getPriority() {
        return mPriority == null ? super.getPriority() : mPriority;
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }
}
