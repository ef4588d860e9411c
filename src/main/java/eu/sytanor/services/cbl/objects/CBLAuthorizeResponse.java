/*
 * Authentication reply holding the common CBLResponse fields plus the token read from the token
 * key.
 */
package eu.sytanor.services.cbl.objects;

import com.google.gson.annotations.SerializedName;

public class CBLAuthorizeResponse extends CBLResponse {

    @SerializedName("token")
    private String token;


    public String getToken() {
        return token;
    }

}
