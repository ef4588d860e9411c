/*
 * Retrofit interface that asks the all-offers endpoint for offers matching a filter and returns
 * the HAL JSON body as AllOffersResponse through a Call.
 */
package eu.sytanor.services.offers;

import eu.sytanor.services.offers.objects.AllOffersResponse;
import eu.sytanor.utils.ApiHostUrl;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiHostUrl(
        dev = "http://listings.dev.host-two.example",
        prod = "https://listings.host-one.example",
        rc = "http://listings.rc.host-two.example"
)
public interface AllOffersService {

    /**
     * The JSONObject filter becomes the single filter query value through Retrofit's string
     * conversion.
     */
    @GET("/api/rest/v1/all-offers?")
    @Headers("Accept: application/hal+json")
    Call<AllOffersResponse> getLoadByFilter(
            @Query("filter") JSONObject filterObject
    );
}
