/*
 * Declares the public loads listing as two Retrofit overloads of one GET, both asking for HAL JSON
 * and paging by perPage and page. One overload takes typed Sorting and Filter objects, the other
 * raw JSONObjects, and Retrofit turns each into query text through its string conversion. Passing
 * null for sort or filter drops that parameter. A call with two bare nulls won't compile, because
 * both overloads match it.
 */
package eu.sytanor.services.drive;

import eu.sytanor.services.offers.objects.filter.Filter;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.services.offers.objects.sorting.Sorting;
import eu.sytanor.utils.ApiHostUrl;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiHostUrl (dev = "https://host-two.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface PublicLoadsService {
    @GET("/drive/loadspublic")
    @Headers("Accept: application/hal+json")
    Call<LoadsResponse> getLoadsList(@Query("sort") Sorting sorting,
                                     @Query("filter") Filter filter,
                                     @Query("perPage") int perPage,
                                     @Query("page") int page);


    @GET("/drive/loadspublic")
    @Headers("Accept: application/hal+json")
    Call<LoadsResponse> getLoadsList(@Query("sort") JSONObject sort,
                                     @Query("filter") JSONObject filter,
                                     @Query("perPage") int perPage,
                                     @Query("page") int page);
}
