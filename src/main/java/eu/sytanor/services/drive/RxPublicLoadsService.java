/*
 * Offers the public loads listing as Observables in two overloads: one takes typed Sorting and
 * Filter objects, the other raw JSONObjects. Each also takes perPage and page and sends a HAL JSON
 * Accept header. A call with two bare nulls won't compile, because both overloads match it.
 */
package eu.sytanor.services.drive;

import eu.sytanor.converters.Json;
import eu.sytanor.services.offers.objects.filter.Filter;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.services.offers.objects.sorting.Sorting;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

@RxService
@ApiHostUrl (dev = "https://host-two.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface RxPublicLoadsService {
    // Only the filter parameter carries @Json, so any handling tied to that annotation reaches
    // filter but not sorting. A null sorting or filter drops that query parameter.
    @GET("/drive/loadspublic")
    @Headers("Accept: application/hal+json")
    Observable<LoadsResponse> getLoadsList(@Query("sort") Sorting sorting,
                                           @Json @Query("filter") Filter filter,
                                           @Query("perPage") int perPage,
                                           @Query("page") int page);

    @GET("/drive/loadspublic")
    @Headers("Accept: application/hal+json")
    Observable<LoadsResponse> getLoadsList(@Query("sort") JSONObject sort,
                                           @Query("filter") JSONObject filter,
                                           @Query("perPage") int perPage,
                                           @Query("page") int page);
}
