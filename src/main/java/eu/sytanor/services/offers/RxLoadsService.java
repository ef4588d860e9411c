/*
 * Rx Retrofit interface over the loads API, with every method asking for HAL JSON and emitting
 * through an Observable. It fetches one Load by id or by a full URL, pages through LoadsResponse
 * by typed or JSON sort and filter or by a ready URL, and pages geo clusters of loads as
 * ClusterLoadsResponse.
 */
package eu.sytanor.services.offers;

import eu.sytanor.converters.Json;
import eu.sytanor.services.offers.objects.filter.Filter;
import eu.sytanor.services.offers.objects.load.ClusterLoadsResponse;
import eu.sytanor.services.offers.objects.load.Load;
import eu.sytanor.services.offers.objects.load.LoadsResponse;
import eu.sytanor.services.offers.objects.sorting.Sorting;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

@ApiHostUrl(
        dev = "https://listings.dev.host-two.example",
        prod = "https://listings.host-one.example",
        rc = "https://listings.rc.host-two.example"
)
@RxService
public interface RxLoadsService {

    @GET("/api/rest/v1/loads/{idLoad}")
    @Headers("Accept: application/hal+json")
    Observable<Load> getLoad(
            @Path("idLoad") long idLoad
    );

    @GET
    @Headers("Accept: application/hal+json")
    Observable<Load> getLoadByUrl(
            @Url String url
    );

    @GET
    @Headers("Accept: application/hal+json")
    Observable<LoadsResponse> getLoadsListByUrl(
            @Url String url
    );

    @GET("/api/rest/v1/loads")
    @Headers("Accept: application/hal+json")
    Observable<LoadsResponse> getLoadsList(
            @Query("sort") Sorting sorting,
            @Json @Query("filter") Filter filter,
            @Query("perPage") int count,
            @Query("page") int page
    );

    @GET("/api/rest/v1/loads")
    @Headers("Accept: application/hal+json")
    Observable<LoadsResponse> getLoadsList(
            @Query("sort") JSONObject sortingJson,
            @Query("filter") JSONObject filterJson,
            @Query("perPage") int count,
            @Query("page") int page
    );

    @GET("/api/rest/v1/geo-clusters/loads")
    @Headers("Accept: application/hal+json")
    Observable<ClusterLoadsResponse> getGeoClustersLoads(
            @Query("filter") Filter geoClusterFilter,
            @Query("perPage") int count,
            @Query("page") int page
    );
}
