/*
 * Read-only view of an access token, a refresh token and a lifetime, shared by the login and token
 * replies.
 */
package eu.sytanor.services.auth.objects;

public interface IAuthData {

    String getAccessToken();

    String getRefreshToken();

    int getExpiredIn();

}
