/*
 * Builds requests that read a user profile by transport id and update a profile with PUT. The two
 * getUserDataRequestBuilder overloads differ only in whether a listener is attached; both use
 * caller-supplied headers and a 30 second timeout. getUserDataRequest and sendUpdateUserRequest
 * set no timeout and leave it to the builder.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.model.UserDataResponse;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;

public class UserServerRequest extends ServerRequestAbstract {

    
    public RequestBuilder.DefaultRequestBuilder<UserDataResponse> getUserDataRequestBuilder(String TransId, TransBaseRequest.TransListener<UserDataResponse> listener, RequestBuilder.RequestHeadersCustom headersCustom){
        RequestBuilder.DefaultRequestBuilder<UserDataResponse> builder = RestHelper.<UserDataResponse>restBuilder();
        // The transport id is appended as given, with no encoding; for example, id 42 gives
        // .../drive/profile/transid/42.
        builder.setMethod(Request.Method.GET).setUrl(prepareUrl("/drive/profile/transid/" + TransId)).setListener(listener).setRequestHeaders(headersCustom);
        // 2 * 15 * 1000 is 30000 ms.
        builder.setTimeout(2 * 15 * 1000);
        return builder;
    }

    /**
     * Attaches no listener; the caller sets one itself if it needs the reply.
     */
    public RequestBuilder.DefaultRequestBuilder<UserDataResponse> getUserDataRequestBuilder(String TransId, RequestBuilder.RequestHeadersCustom headersCustom){
        RequestBuilder.DefaultRequestBuilder<UserDataResponse> builder = RestHelper.<UserDataResponse>restBuilder();
        builder.setMethod(Request.Method.GET).setUrl(prepareUrl("/drive/profile/transid/" + TransId)).setRequestHeaders(headersCustom);
        builder.setTimeout(2 * 15 * 1000);
        return builder;
    }

    
    public <T> RequestBuilder.DefaultRequestBuilder<T> getUserDataRequest(String TransId, TransBaseRequest.TransListener<T> listener) {
        RequestBuilder.DefaultRequestBuilder<T> builder = null;
        builder = RestHelper.<T>restBuilder();
        builder.setMethod(Request.Method.GET);
        // Builds the URL from the environment's getUrlString() instead of prepareUrl, and sets no
        // headers.
        String usersUrl = String.format("%s/drive/profile/transid/%s", RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString(), TransId);
        builder.setUrl(usersUrl);
        builder.setListener(listener);
        return builder;
    }

    public <T> RequestBuilder.DefaultRequestBuilder<T> sendUpdateUserRequest(TransUser trans_user_data, TransBaseRequest.TransListener<T> listener) {

        Gson gson = Constants.gsonSerializer();
        // Serialised with the shared Gson from Constants as a TransUser tree, and the resulting
        // JSON text becomes the PUT body.
        String json = gson.toJsonTree(trans_user_data, TransUser.class).toString();

        RequestBuilder.DefaultRequestBuilder<T> requestBuilder;
        requestBuilder = RestHelper.<T>restBuilder();
        requestBuilder.setListener(listener);
        requestBuilder.setUrl(prepareUrl("/drive/profile/"));
        requestBuilder.setMethod(Request.Method.PUT);
        requestBuilder.setData(json);
        return requestBuilder;
    }
}
