/*
 * Static helpers for REST calls: a request builder preset with the shared Gson serializer and a
 * client id, an Authorization value, and URLs built on the current runtime environment's domains.
 */
package eu.nortetor.rest;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.server.EnvType;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.server.Constants;

public class RestHelper {
	
	public static <T> RequestBuilder.DefaultRequestBuilder<T>  restBuilder() {
		RequestBuilder.DefaultRequestBuilder<T> requestBuilder = new RequestBuilder.DefaultRequestBuilder<T>();
		requestBuilder.setGson(Constants.gsonSerializer());
		requestBuilder.setClientId("YOUR_CLIENT_ID");
		return requestBuilder;
	}
	
	public static String prepareAuthenticationHeaders(String tokenType, String accessToken) {
		return tokenType + " " + accessToken;
	}
	
	public static String prepareUrl(String url) {
		EnvType envType = RuntimeEnviroments.getInstance().getEnviroment();
		String domain = envType.getPhpUrlString();
		// No separator is added, so url must start with "/", as callers here do with "/drive/gcm".
		return domain + url;
	}
	
	public static String preparePicturesUrl(String picture) {
		EnvType envType = RuntimeEnviroments.getInstance().getEnviroment();
		// Picture URLs always use plain http, with a slash inserted between the domain and the
		// picture name.
		String domain = "http://" + envType.getPictureDomain()+"/";
		return domain + picture;
	}
}
