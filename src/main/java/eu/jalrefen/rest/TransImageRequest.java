/*
 * Volley image request that follows the same ITransRequest rules as TransBaseRequest. It appends
 * an encoded client_id query parameter to the URL and keeps its own header map merged with
 * Volley's headers. It also lets a TransRequestAuthentication handler consume errors before they
 * reach the error listener. Bitmap decoding is left to ImageRequest.
 */
package eu.jalrefen.rest;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import eu.jalrefen.library.interfaces.ITransRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TransImageRequest extends ImageRequest implements ITransRequest {

    protected Map<String, String> headers = new HashMap<String, String>();
    private TransBaseRequest.RequestType type = TransBaseRequest.RequestType.NORMAL;
    private TransBaseRequest.TransRequestAuthentication requestAuthentication;
    private String clientId;

    public TransImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                             Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
    }

    public TransImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                             Bitmap.Config decodeConfig, Response.ErrorListener errorListener, String clientId) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        this.clientId = clientId;
    }

    @Override
    public String getUrl() {
        String resultUrl;

        // Same client_id rule as TransBaseRequest.getUrl: the URL is unchanged when the id is null
        // or empty; otherwise the encoded id is appended after ? or &.
        if (clientId == null || clientId.length() == 0) {
            resultUrl = super.getUrl();
        } else {
            StringBuilder url = new StringBuilder(super.getUrl());
            url.append(super.getUrl().contains("?") ? "&" : "?");
            try {
                url.append("client_id=" + URLEncoder.encode(clientId, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            resultUrl = url.toString();
        }

        return resultUrl;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Volley's headers are merged into the stored map on each call, overwriting equal keys.
        headers.putAll(super.getHeaders());
        return headers;
    }

    @Override
    public void deliverError(VolleyError error) {

        if (this.requestAuthentication != null) {

            // Only a String tag becomes the request id; a true result from the handler consumes
            // the error, so the error listener is not called.
            String requestId = null;
            if (getTag() != null) {

                if (getTag() instanceof String) {
                    requestId = getTag().toString();
                }
            }

            if (requestAuthentication.OnAuthenticationError(error, requestId)) {
                return;
            }
        }

        super.deliverError(error);
    }

    @Override
    public TransBaseRequest.RequestType getType() {
        return type;
    }

    public void setType(TransBaseRequest.RequestType type) {
        this.type = type;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public void setAuthenticationHeaders(Map<String, String> headers) {

        // Runs only when an Authorization header exists. Unlike TransBaseRequest, it replaces only
        // keys already in the map, so keys that appear only in the argument are ignored.
        if (this.headers.containsKey("Authorization")) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {

                if (this.headers.containsKey(entry.getKey())) {
                    this.headers.remove(entry.getKey());
                    this.headers.put(entry.getKey(), entry.getValue());
                }

            }
        }
    }

    @Override
    public void setRequestAuthentication(TransBaseRequest.TransRequestAuthentication requestAuthentication) {
        this.requestAuthentication = requestAuthentication;
    }
}
