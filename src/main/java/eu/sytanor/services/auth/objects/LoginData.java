package eu.sytanor.services.auth.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Login result; implements only the read-only IAuthData.
 */
public class LoginData implements IAuthData {

    private String transId;

    private String transIdsAssignedToEmail;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * Set to 0 by the constructor and has no setter, so a response without this field leaves it at
     * 0. Its JSON key is expired_in, as in AccessToken.
     */
    @SerializedName("expired_in")
    final int expiredIn;

    public LoginData() {
        expiredIn = 0;
    }

    public String getTransId() {
        return transId;
    }

    public String getTransIdsAssignedToEmail() {
        return transIdsAssignedToEmail;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    @Override
    public int getExpiredIn() {
        return expiredIn;
    }

    public void setTransIdsAssignedToEmail(String transIdsAssignedToEmail) {
        this.transIdsAssignedToEmail = transIdsAssignedToEmail;
    }

}
