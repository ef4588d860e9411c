/*
 * Supplies request headers from an AuthData, as an Authorization header of token type, a space,
 * then access token. The map stays empty when the auth data or either value is null, so no partial
 * header is sent.
 */
package eu.nortetor.rest;

import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.library.AuthData;

import java.util.HashMap;
import java.util.Map;

public class RequestHeadersAuthData implements TransBaseRequest.RequestHeaders {
	AuthData mAuthData;

	public RequestHeadersAuthData(AuthData authData) {
		mAuthData = authData;
	}

	@Override
	public Map<String, String> prepareHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		if (mAuthData != null) {
			String access_token = mAuthData.accessToken;
			String token_type = mAuthData.tokenType;
			if (access_token != null && token_type != null) {
				headers.put("Authorization", token_type + " " + access_token);
			}
		}

		return headers;
	}
}
