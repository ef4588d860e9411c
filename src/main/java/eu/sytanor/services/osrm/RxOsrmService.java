/*
 * Declares a Retrofit service returning RxJava Observables for a route endpoint that reports route
 * summaries. Every method sends the fixed query parameters in its path plus one repeated "loc"
 * parameter per point, in call order.
 */
package eu.sytanor.services.osrm;

import eu.sytanor.services.osrm.objects.ViarouteResponse;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

@RxService
@ApiHostUrl(prod = "http://route-host.example",
            rc = "http://route-host.example",
            dev = "http://route-host.example")
public interface RxOsrmService
{

    /**
     * @param origin      LatLng
     * @param destination LatLng
     * @return {@link ViarouteResponse}
     */
    @GET("/viaroute?alt=false&geometry=false")
    @Headers("Content-type: application/json")
    Observable<ViarouteResponse> getRouteSummaryDistanceOnly(
            @Query("loc") String origin,
            @Query("loc") String destination);

    /**
     * Retrofit repeats "loc" for every list element in order, so ["a","b","c"] becomes
     * loc=a&loc=b&loc=c, allowing routes through intermediate points.
     */
    @GET("/viaroute?alt=false&geometry=false")
    @Headers("Content-type: application/json")
    Observable<ViarouteResponse> getRouteSummaryDistanceOnly(
            @Query("loc") List<String> locations);

    /**
     * Sets geometry=true with compression=false so the response carries uncompressed route
     * geometry, not only the summary.
     */
    @GET("/viaroute?alt=false&geometry=true&compression=false")
    @Headers("Content-type: application/json")
    Observable<ViarouteResponse> getRouteSummaryWithRoute(@Query("loc") List<String> locations);

}
