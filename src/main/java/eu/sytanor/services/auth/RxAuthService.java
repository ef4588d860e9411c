/*
 * Declares the same four authentication endpoints as Retrofit methods that return RxJava
 * Observables, so a request runs only when subscribed. DIAuthModule creates the implementation.
 * Login and recovery post a LoginBody, registration posts a RegisterBody, and refresh reuses the
 * login path with PUT and a form field.
 */
package eu.sytanor.services.auth;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.AccessToken;
import eu.sytanor.services.auth.objects.LoginBody;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.auth.objects.RegisterBody;
import eu.sytanor.services.auth.objects.RegisterResponse;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import rx.Observable;

@ApiHostUrl(dev = "https://dev-user.example", prod = "https://prod.example", rc = "https://staging.example")
@RxService
public interface RxAuthService {

    /**
     * One path for both login (POST) and token refresh (PUT), so editing it changes both.
     */
    String LOGIN_URL = "/drive/login";

    /**
     * Sets the JSON content type explicitly for the serialized LoginBody.
     */
    @Headers({
            "Content-type: application/json"
    })
    @POST(LOGIN_URL)
    Observable<RestResponse<LoginData>> loginByPassword(@Body LoginBody loginBody, @Query("appAutorizationType") int appAutorizationType);

    @POST("/drive/register")
    Observable<RestResponse<List<RegisterResponse>>> registerNewUser(@Body RegisterBody registerBody);

    @POST("/drive/recovery")
    Observable<RestResponse<List<String>>> recoveryPassword(@Body LoginBody loginBody);

    @FormUrlEncoded
    @PUT(LOGIN_URL)
    Observable<RestResponse<AccessToken>> refreshToken(@Field("refresh_token") String refreshToken, @Query("appAutorizationType") int appAutorizationType);
}
