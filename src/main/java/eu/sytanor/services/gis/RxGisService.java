/*
 * Rx form of the place search: the same GET /search with q, page and per_page, but the parsed
 * Locations arrive through an rx Observable instead of a Retrofit Call.
 */
package eu.sytanor.services.gis;

import eu.sytanor.services.gis.objects.Locations;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

@ApiHostUrl(
        dev = "http://maps.host-one.example",
        prod = "http://maps.host-one.example",
        rc = "http://maps.host-one.example"
)
@RxService
public interface RxGisService {

    @GET("/search?")
    @Headers("Content-type: application/json")
    Observable<Locations> getLocations(
            @Query("q") String query,
            @Query("page") int page,
            @Query("per_page") int perPage
    );
}
