/*
 * Builds requests to the /drive/gcm endpoint: PUT registers a registration id and POST sends a
 * message, each as a one-field JSON body with a timeout of 30000. Builders come back unsent, with
 * the listener attached, so the caller queues them.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.rest.RestHelper;

import java.util.HashMap;
import java.util.Map;

public class GCMServerRequest extends ServerRequestAbstract {
	
	public <T> RequestBuilder.DefaultRequestBuilder<T> sendGCMRegIdRequest(String regId, TransBaseRequest.TransListener<T> listener) {
		String url = "/drive/gcm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		RequestBuilder.DefaultRequestBuilder<T> builder = RestHelper.restBuilder();
		builder.setMethod(Request.Method.PUT);
		String fullUrl = prepareUrl(url);
		builder.setUrl(fullUrl);
		// Gson writes the map as a JSON object, e.g. regId abc gives {"regId":"abc"}.
		String data = new Gson().toJson(params);
		builder.setData(data);
		builder.setListener(listener);
		builder.setTimeout(30000);
		return builder;
	}
	
	public <T> RequestBuilder.DefaultRequestBuilder<T> sendGCMMsgRequest(String message, TransBaseRequest.TransListener<T> listener) {
		String url = "/drive/gcm";
		Map<String, String> params = new HashMap<String, String>();
		params.put("message", message);
		RequestBuilder.DefaultRequestBuilder<T> builder = RestHelper.restBuilder();
		// Same URL as registration; only the POST method and the "message" key set this call
		// apart.
		builder.setMethod(Request.Method.POST);
		String fullUrl = prepareUrl(url);
		builder.setUrl(fullUrl);
		String data = new Gson().toJson(params);
		builder.setData(data);
		builder.setListener(listener);
		builder.setTimeout(30000);
		return builder;
	}
}
