/*
 * Gson-mapped token reply that holds the access and refresh tokens, a lifetime in seconds and a
 * token type. It implements IUpdateAuthData so callers can overwrite the tokens and lifetime in
 * place.
 */
package eu.sytanor.services.auth.objects;

import com.google.gson.annotations.SerializedName;

import java.sql.Timestamp;
import java.util.Date;

public class AccessToken implements IUpdateAuthData {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    @SerializedName("expired_in")
    private int expiredIn;

    @SerializedName("token_type")
    private String tokenType;

    public AccessToken(String accessToken, int expiredIn, String refreshToken, String tokenType) {
        this.accessToken = accessToken;
        this.expiredIn = expiredIn;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Expiry is computed from the current clock on every call, not from when the token arrived.
     * For example, expiredIn 3600 gives now plus 3,600,000 ms. The 1000L makes the product a long,
     * so large lifetimes do not overflow int.
     */
    public Timestamp getExpiredTime() {
        return new Timestamp(new Date().getTime() + expiredIn * 1000L);
    }

    @Override
    public int getExpiredIn() {
        return expiredIn;
    }

    @Override
    public void setExpiredIn(int expiredIn) {
        this.expiredIn = expiredIn;
    }

    /**
     * Same instant as getExpiredTime, in epoch milliseconds. Two calls made at different times
     * return different values.
     */
    @Override
    public long getExpiredTimestamp() {
        return System.currentTimeMillis() + expiredIn * 1000L;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

}
