/*
 * Retrofit interface for a paged place search: getLocations issues GET /search with the query
 * text, page and page size, and its Call delivers the body as Locations.
 */
package eu.sytanor.services.gis;

import eu.sytanor.services.gis.objects.Locations;
import eu.sytanor.utils.ApiHostUrl;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

@ApiHostUrl(
        dev = "http://maps.host-one.example",
        prod = "http://maps.host-one.example",
        rc = "http://maps.host-one.example"
)
public interface GisService {

    @GET("/search?")
    @Headers("Content-type: application/json")
    Call<Locations> getLocations(
            @Query("q") String query,
            @Query("page") int page,
            @Query("per_page") int perPage
    );
}
