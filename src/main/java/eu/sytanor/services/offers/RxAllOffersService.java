/*
 * Rx form of AllOffersService: the same GET on the all-offers endpoint with one JSON filter query,
 * but the AllOffersResponse arrives through an Observable.
 */
package eu.sytanor.services.offers;

import eu.sytanor.services.offers.objects.AllOffersResponse;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

@ApiHostUrl(
        dev = "http://listings.dev.host-two.example",
        prod = "https://listings.host-one.example",
        rc = "http://listings.rc.host-two.example"
)
@RxService
public interface RxAllOffersService {

    /**
     * Path, headers and filter parameter match the Call version, so the two interfaces stay
     * interchangeable only while they agree.
     */
    @GET("/api/rest/v1/all-offers?")
    @Headers("Accept: application/hal+json")
    Observable<AllOffersResponse> getLoadByFilter(
            @Query("filter") JSONObject filterObject
    );
}
