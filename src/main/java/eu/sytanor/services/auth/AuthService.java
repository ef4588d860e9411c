/*
 * Declares the authentication endpoints as a Retrofit interface whose methods return Call objects,
 * so each request runs only when the caller executes or enqueues it. Login and password recovery
 * send a LoginBody as JSON, and registration sends a RegisterBody. Token refresh reuses the login
 * path with PUT. Every reply is wrapped in RestResponse.
 */
package eu.sytanor.services.auth;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.LoginBody;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.auth.objects.RegisterBody;
import eu.sytanor.services.auth.objects.RegisterResponse;
import eu.sytanor.utils.ApiHostUrl;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

@ApiHostUrl(dev = "https://dev-team.example", prod = "https://prod.example", rc = "https://staging.example")
public interface AuthService {

    /**
     * Shared by the login POST and the refresh PUT, so changing it moves both requests.
     */
    String LOGIN_URL = "/drive/login";

    @Headers({
            "Content-type: application/json"
    })
    @POST(LOGIN_URL)
    Call<RestResponse<LoginData>> loginByPassword(@Body LoginBody loginBody, @Query("appAutorizationType") int appAutorizationType);

    @POST("/drive/register")
    Call<RestResponse<List<RegisterResponse>>> registerNewUser(@Body RegisterBody registerBody);

    @POST("/drive/recovery")
    Call<RestResponse<List<String>>> recoveryPassword(@Body LoginBody loginBody);

    @FormUrlEncoded
    @PUT(LOGIN_URL)
    Call<RestResponse<AccessToken>> refreshToken(@Field("refresh_token") String refreshToken, @Query("appAutorizationType") int appAutorizationType);

}
