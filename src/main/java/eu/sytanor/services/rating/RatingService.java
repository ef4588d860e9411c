/*
 * Retrofit interface for a company's yearly rate summaries. ApiHostUrl gives the host for each
 * environment, and the returned Call runs only when the caller executes or enqueues it.
 */
package eu.sytanor.services.rating;

import eu.sytanor.services.rating.objects.Ratings;
import eu.sytanor.utils.ApiHostUrl;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

@ApiHostUrl(prod = "http://rating.example",
        dev = "http://rating-dev.example",
        rc = "http://rating-rc.example")
public interface RatingService {

    @Headers({"Accept: application/hal+json"})
    @GET("/api/rest/v1/companies/{id}/rates-summaries/year")
    Call<Ratings> getRates(@Path("id") int companyId);
}
