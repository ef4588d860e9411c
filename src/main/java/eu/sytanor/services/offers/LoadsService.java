/*
 * Retrofit interface for the paged loads list: both getLoadsList overloads send GET
 * /api/rest/v1/loads with sort, filter, perPage and page query values and return the HAL JSON body
 * as LoadsResponse through a Call. One overload takes typed Sorting and Filter objects, the other
 * prebuilt JSONObjects.
 */
package eu.sytanor.services.offers;

import eu.sytanor.services.offers.objects.filter.Filter;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.services.offers.objects.sorting.Sorting;
import eu.sytanor.utils.ApiHostUrl;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiHostUrl(
        dev = "https://listings.dev.host-two.example",
        prod = "https://listings.host-one.example",
        rc = "https://listings.rc.host-two.example"
)
public interface LoadsService {
    @GET("/api/rest/v1/loads")
    @Headers("Accept: application/hal+json")
    Call<LoadsResponse> getLoadsList(
            @Query("sort") Sorting sorting,
            @Query("filter") Filter filter,
            @Query("perPage") int count,
            @Query("page") int page
    );

    /**
     * Overload for callers that already hold JSON; its query names match the typed overload.
     */
    @GET("/api/rest/v1/loads")
    @Headers("Accept: application/hal+json")
    Call<LoadsResponse> getLoadsList(
            @Query("sort") JSONObject sortingJson,
            @Query("filter") JSONObject filterJson,
            @Query("perPage") int count,
            @Query("page") int page
    );
}
