package eu.sytanor.services.cbl;

import eu.sytanor.services.cbl.objects.CBLAuthorizeResponse;
import eu.sytanor.services.cbl.objects.CBLLead;
import eu.sytanor.services.cbl.objects.CBLResponse;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * All three environments use the same host.
 */
@ApiHostUrl(dev = "https://leads.example", prod = "https://leads.example", rc = "https://leads.example")
@RxService
public interface RxCBLService {

    /**
     * Login and password travel as query parameters on a POST with no body, and the response is
     * requested as HAL JSON.
     */
    @Headers("Accept: application/hal+json")
    @POST("/authenticate")
    Observable<CBLAuthorizeResponse> authenticate(@Query("login") String login,
                                                  @Query("password") String password);

    @Headers("Content-Type: application/json")
    @POST("/v1/leads")
    Observable<CBLResponse> sendLead(@Body CBLLead cblLead);

}
