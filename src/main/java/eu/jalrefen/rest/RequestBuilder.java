/*
 * Collects request settings through setters and turns them into a Volley request of type E on the
 * first getRequest call. Each concrete builder checks the required fields in buildRequest,
 * throwing ExecuteException when one is missing, then builds the request with either a
 * TransListener or a TransRequestFuture and copies the optional headers, authentication handler
 * and tag onto it. The built request is cached in the request field, so setters called after the
 * first getRequest have no effect on it. RequestHeadersCustom turns a token map into an
 * Authorization header for either builder.
 */
package eu.jalrefen.rest;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class RequestBuilder<T, E extends TransBaseRequest<T>> {

    protected String requestId;
    /**
     * Only DefaultRequestBuilder copies this onto the request.
     */
    protected TransBaseRequest.RequestType requestType = TransBaseRequest.RequestType.NORMAL;
    protected String url;
    protected String clientId;
    /**
     * Zero means no timeout override; only a positive value is applied to the request.
     */
    protected int timeout = 0;
    /**
     * -1 marks the method as unset; DefaultRequestBuilder rejects any negative value.
     */
    protected int method = -1;
    protected TransRequestFuture<T> futureListener;
    protected TransBaseRequest.TransListener<T> transListener;
    protected Class<T> dataType;
    protected String data;
    protected Gson gson;
    protected E request;
    protected Request.Priority mPriority = Request.Priority.NORMAL;
    protected TransBaseRequest.RequestHeaders requestHeaders;
    /**
     * Authentication handler; buildRequest links it to the built request and the request to it.
     */
    protected TransBaseRequest.TransRequestAuthentication requestAuthenticationError;

    public RequestBuilder() {
    }

    public RequestBuilder<T, E> setListener(TransBaseRequest.TransListener<T> tTransListener) {
        this.transListener = tTransListener;
        return this;
    }

    public RequestBuilder<T, E> setListener(TransRequestFuture<T> tTransRequestFuture) {
        this.futureListener = tTransRequestFuture;
        return this;
    }

    public void setGson(Gson gson) {
        this.gson = gson;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public TransRequestFuture<T> getFutureListener() {
        return futureListener;
    }

    public TransBaseRequest.TransListener<T> getTransListener() {
        return transListener;
    }

    public void setPriority(Request.Priority priority) {
        this.mPriority = priority;
    }

    public Class<T> getDataType() {
        return dataType;
    }

    public RequestBuilder<T, E> setDataType(Class<T> dataType) {
        this.dataType = dataType;
        return this;
    }

    public RequestBuilder<T, E> setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestBuilder<T, E> setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public TransBaseRequest.TransRequestAuthentication getRequestAuthenticationError() {
        return requestAuthenticationError;
    }

    public void setRequestAuthenticationError(TransBaseRequest.TransRequestAuthentication requestAuthenticationError) {
        this.requestAuthenticationError = requestAuthenticationError;
    }

    public RequestBuilder<T, E> setData(String data) {
        this.data = data;
        return this;
    }

    public RequestBuilder<T, E> setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public TransBaseRequest.RequestType getRequestType() {
        return requestType;
    }

    public void setRequestType(TransBaseRequest.RequestType requestType) {
        this.requestType = requestType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setRequestHeaders(TransBaseRequest.RequestHeaders requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public E getRequest() {
        // Builds once and reuses the result; a failed check leaves request null, so the next call
        // tries again.
        if (request == null) {
            buildRequest();
        }
        return request;
    }

    protected abstract void buildRequest();

    /**
     * Unchecked, so it surfaces from getRequest without a throws clause.
     */
    public static class ExecuteException extends RuntimeException {
        private static final long serialVersionUID = -9180867672230234284L;

        public ExecuteException() {
            super("Not all required fields are set!");
        }
    }

    public static class DefaultRequestBuilder<T> extends RequestBuilder<T, TransRequest<T>> {

        @Override
        protected void buildRequest() {
            // Requires a method, a URL and at least one listener; a future also needs dataType,
            // which its request constructor receives.
            if (method < 0 || url == null || (transListener == null && futureListener == null)) {
                throw new ExecuteException();
            }
            if (futureListener != null && dataType == null) {
                throw new ExecuteException();
            }

            // If both listeners are set, the TransListener wins and the future is ignored.
            if (transListener != null) {
                request = new TransRequest<>(method, url, data, transListener);
            } else if (futureListener != null) {
                request = new TransRequest<>(method, url, data, futureListener, futureListener, dataType);
                // The future is given its request, and the same object serves as both response and
                // error listener.
                futureListener.setRequest(request);
            }
            request.setType(requestType);
            if (timeout > 0) {
                request.setTimeOut(timeout);
            }
            if (requestHeaders != null) {
                request.setHeaders(requestHeaders.prepareHeaders());
            }
            if (requestAuthenticationError != null) {
                requestAuthenticationError.setRequest(request);
                request.setRequestAuthentication(requestAuthenticationError);
            }
            if (requestId != null) {
                request.setTag(requestId);
            }
            if (gson != null) {
                request.setGson(gson);
            }
            // Priority and clientId are copied unconditionally, so a null clientId is passed
            // through as null.
            request.setPriority(mPriority);
            request.setClientId(clientId);
        }
    }

    public static class FileRequestBuilder<T> extends RequestBuilder<T, FileRequest<T>> {
        private File file;
        private Map<String, String> parameters = new HashMap<>();

        public FileRequestBuilder() {
            super();
        }

        @Override
        protected void buildRequest() {
            // No method check here because FileRequest always posts; a file is required instead.
            if (url == null || file == null || (transListener == null && futureListener == null)) {
                throw new ExecuteException();
            }
            if (futureListener != null && dataType == null) {
                throw new ExecuteException();
            }


            if (transListener != null) {
                request = new FileRequest<T>(url, transListener, file);
            } else if (futureListener != null) {
                // The future is adapted to TransBaseRequest.Listener by forwarding onResponse and
                // is also passed directly as the error listener; clientId and gson reach the
                // request only on this path.
                request = new FileRequest<T>(url, new TransBaseRequest.Listener<T>() {
                    @Override
                    public void onResponse(ResponseObject<T> tResponseObject) {
                        futureListener.onResponse(tResponseObject);
                    }
                }, futureListener, file, dataType, clientId, gson);
            }
            // Unlike DefaultRequestBuilder, timeout, priority and requestType are not applied
            // here.
            if (requestHeaders != null) {
                this.request.setHeaders(requestHeaders.prepareHeaders());
            }
            if (requestAuthenticationError != null) {
                requestAuthenticationError.setRequest(this.request);
                this.request.setRequestAuthentication(requestAuthenticationError);
            }
            if (requestId != null) {
                this.request.setTag(requestId);
            }

            // Hands over this builder's own map, so params added after building still appear in
            // the upload body.
            this.request.setParameters(parameters);
        }

        public void addParam(String key, Object value) {
            // String.valueOf turns any value, including null, into text, so the map never holds a
            // null value.
            parameters.put(key, String.valueOf(value));
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }

    public static class RequestHeadersCustom implements TransBaseRequest.RequestHeaders {

        Map<String, String> headers = new HashMap<String, String>();

        public RequestHeadersCustom(Map<String, String> headers) {
            this.headers = headers;
        }

        @Override
        public Map<String, String> prepareHeaders() {
            // Only the access token is translated and all other entries are dropped. Example:
            // {access_token=abc} gives Authorization: Bearer abc, and adding token_type=MAC gives
            // MAC abc. Without an access token the result is empty.
            Map<String, String> header = new HashMap<String, String>();
            if (headers.containsKey(RestRequest.AUTHENTICATION_PARAM_ACCESS_TOKEN)) {
                String token_type = "Bearer";
                if (headers.containsKey(RestRequest.AUTHENTICATION_PARAM_TOKEN_TYPE)) {
                    token_type = headers.get(RestRequest.AUTHENTICATION_PARAM_TOKEN_TYPE);
                }
                header.put(RestRequest.HEADER_AUTHORIZATION, token_type + " " + headers.get(RestRequest.AUTHENTICATION_PARAM_ACCESS_TOKEN));
            }
            return header;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }
}
