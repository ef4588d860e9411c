package eu.sytanor.services.cbl;

import eu.sytanor.services.cbl.objects.CBLAuthorizeResponse;
import eu.sytanor.services.cbl.objects.CBLLead;
import eu.sytanor.services.cbl.objects.CBLResponse;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * All three environments use the same host.
 */
@ApiHostUrl(dev = "https://leads.example", prod = "https://leads.example", rc = "https://leads.example")
@RxService
public interface RxCBLService {

    /**
     * Login and password travel as form fields in the POST body, out of the URL, and the response
     * is requested as HAL JSON.
     */
    @FormUrlEncoded
    @Headers("Accept: application/hal+json")
    @POST("/authenticate")
    Observable<CBLAuthorizeResponse> authenticate(@Field("login") String login,
                                                  @Field("password") String password);

    @Headers("Content-Type: application/json")
    @POST("/v1/leads")
    Observable<CBLResponse> sendLead(@Body CBLLead cblLead);

}
