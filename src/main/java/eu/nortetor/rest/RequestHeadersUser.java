/*
 * Builds the same Authorization header from a User's token getters, e.g. type Bearer and token abc
 * give "Bearer abc". A null user or a null token value yields an empty map.
 */
package eu.nortetor.rest;

import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.model.User;

import java.util.HashMap;
import java.util.Map;

public class RequestHeadersUser implements TransBaseRequest.RequestHeaders {
	User mUser;	

	public RequestHeadersUser(User user) {
		mUser = user;
	}
	
	@Override
	public Map<String, String> prepareHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		if (mUser != null) {
			String access_token = mUser.getAccessToken();
			String token_type = mUser.getTokenType();
			if (access_token != null && token_type != null) {
				headers.put("Authorization", token_type + " " + access_token);
			}
		}
		
		return headers;
	}
}
