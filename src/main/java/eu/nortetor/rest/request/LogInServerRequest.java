package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.rest.RestHelper;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class handle server requests:
 * - logIn
 * - refreshToken
 */
public class LogInServerRequest extends ServerRequestAbstract {
    /**
     * Sent as grant_type with every login request.
     */
    private final String OAUTH_GRANT_TYPE = "password";

	/**
	 * Method send a log in request.
	 * @param username - login user username(email address) or trans id
	 * @param password - user's password
	 * @param listener server response listener
	 * @return the queued login request
	 */
    public TransRequest<LoginResponse> logIn(String username, String password, TransBaseRequest.TransListener<LoginResponse> listener) {
        // Login and token refresh share this path. POST here logs in, while the PUT built in
        // refreshToken refreshes the tokens.
        String url = "/drive/login";
        String fullUrl = prepareUrl(url);

        // The username may be an email or a trans id; either is sent under the one key.
        Map<String, String> params = new HashMap<String, String>();
        params.put("emailOrTransId", username);
        params.put("password", password);
        params.put("grant_type", OAUTH_GRANT_TYPE);

        RequestBuilder.DefaultRequestBuilder<LoginResponse> builder = RestHelper.restBuilder();
        builder.setUrl(fullUrl);
        String data = new Gson().toJson(params);
        builder.setData(data);
        builder.setListener(listener);
        builder.setTimeout(15000);
        builder.setMethod(Request.Method.POST);
        
        // Unlike refreshToken, this request is already queued before it is returned.
        TransRequest<LoginResponse> request = builder.getRequest();
        RestRequest.getInstance().addRequest(request);
        
        return request;
    }

	/**
	 * Method prepares a token refresh request to server
	 * @param params Map with the current refresh_token and access_token
	 * @return request builder for the token refresh request
	 */
    public RequestBuilder.DefaultRequestBuilder<TokenResponseObject> refreshToken(Map<String, String> params) {
        String URI = "/drive/login";
        String fullUrl = prepareUrl(URI);

		// A key missing from params gives a null value, which addProperty writes as JSON null.
		JsonObject data = new JsonObject();
		data.addProperty("refresh_token", params.get("refresh_token"));
		data.addProperty("access_token", params.get("access_token"));

        // No listener or timeout is set here. The caller has to add both and queue the request.
        RequestBuilder.DefaultRequestBuilder<TokenResponseObject> requestbuilder = RestHelper.restBuilder();
        requestbuilder.setMethod(Request.Method.PUT).setUrl(fullUrl);
		requestbuilder.setData(data.toString());

		return requestbuilder;
    }

	/**
	 * Class LoginResponse handle server response data object:
	 * - transId - user transport id assigned to account
	 * - transIdsAssignedToEmail - list of transport ids assigned to email account
	 * - access_token - accessToken for user communication
	 * - refresh_token - refreshToken for creating new tokens
	 * - token_type - type of returned token
	 * - expired_in - sum of seconds when token expire
	 */
    public static class LoginResponse {
        /**
         * Initial values stand in for keys the response omits, so such fields read as "" or 0
         * rather than null.
         */
        String transId = "";
        String transIdsAssignedToEmail = "";
        String access_token = "";
        String refresh_token = "";
        String token_type = "";
        int expired_in = 0;

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }

        public String getTransIdsAssignedToEmail() {
            return transIdsAssignedToEmail;
        }
        
    	public String getAccessToken() {
    		return this.access_token;
    	}
    	
    	public String getRefreshToken() {
    		return this.refresh_token;
    	}
    	
    	public String getTokenType() {
    		return this.token_type;
    	}

        public int getExpiredIn() {
            return this.expired_in;
        }

        public void setTransIdsAssignedToEamil(String idsStr) {
            transIdsAssignedToEmail = idsStr;
        }
    }

	/**
	 * Class used as response to refresh/create token request.
	 * Contains data objects:
	 * - access_token - current access token data
	 * - refresh_token - current refresh token data
	 * - expired_in - sum of seconds when tokens expire; both tokens have same expiration date.
	 * - token_type - type of returned tokens.
	 */
	public static class TokenResponseObject {
		private String access_token;
		private String refresh_token;
		private int expired_in;
		private String token_type;

		public TokenResponseObject() {}

		public String getAccess_token() {
			return access_token;
		}

		public void setAccess_token(String access_token) {
			this.access_token = access_token;
		}

		public String getRefresh_token() {
			return refresh_token;
		}

		public void setRefresh_token(String refresh_token) {
			this.refresh_token = refresh_token;
		}

		public Timestamp getExpiredTime() {
			// expired_in counts seconds from this call, not from when the response arrived. For
			// example, 3600 gives now plus one hour. The 1000L keeps the product in long
			// arithmetic.
			return new Timestamp(new Date().getTime() + expired_in * 1000L);
		}

		public int getExpired_in() {
			return expired_in;
		}

		public void setExpired_in(int expired_in) {
			this.expired_in = expired_in;
		}

		public String getToken_type() {
			return token_type;
		}

		public void setToken_type(String token_type) {
			this.token_type = token_type;
		}
	}
}
