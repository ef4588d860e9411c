/*
 * Immutable JSON body for login and recovery. Gson writes emailOrTransId and password under their
 * field names and grantType as grant_type.
 */
package eu.sytanor.services.auth.objects;

import com.google.gson.annotations.SerializedName;

public class LoginBody {

    private final String emailOrTransId;
    @SerializedName("grant_type")
    private final String grantType;
    private final String password;

    public LoginBody(String emailOrTransId, String grantType, String password) {
        this.emailOrTransId = emailOrTransId;
        this.grantType = grantType;
        this.password = password;
    }
}
