/*
 * Adds setters and an absolute expiry timestamp to IAuthData, so stored auth data can be updated
 * in place.
 */
package eu.sytanor.services.auth.objects;

public interface IUpdateAuthData extends IAuthData {

    long getExpiredTimestamp();

    void setAccessToken(String accessToken);

    void setRefreshToken(String refreshToken);

    void setExpiredIn(int expiredIn);
}
