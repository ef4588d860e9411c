/*
 * Reactive counterpart of RatingService: it uses the same yearly rate-summary endpoint, is marked
 * with RxService, and returns an rx Observable instead of a Call.
 */
package eu.sytanor.services.rating;

import eu.sytanor.services.rating.objects.Ratings;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

@ApiHostUrl(prod = "https://rating.example",
        dev = "http://rating-dev.example",
        rc = "http://rating-rc.example")
@RxService
public interface RxRatingService {

    /**
     * The company id fills the id path segment; for example, 42 requests
     * /api/rest/v1/companies/42/rates-summaries/year.
     */
    @Headers({"Accept: application/hal+json"})
    @GET("/api/rest/v1/companies/{id}/rates-summaries/year")
    Observable<Ratings> getRates(@Path("id") int companyId);
}
