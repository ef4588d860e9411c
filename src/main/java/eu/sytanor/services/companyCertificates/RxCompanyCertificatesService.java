/*
 * Retrofit interface returning Observables for a company's certifications, asking for HAL JSON.
 * One call builds the path from the company id. The other takes a full URL, such as a next-page
 * link, which @Url uses in place of the base URL.
 */
package eu.sytanor.services.companyCertificates;

import eu.sytanor.services.companyCertificates.objects.Certificates;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

import rx.Observable;

@ApiHostUrl(
        dev = "https://company-certificates.dev.example",
        prod = "https://company-certificates.prod.example",
        rc = "https://company-certificates.rc.example"
)
@RxService
public interface RxCompanyCertificatesService {
    /**
     * With no leading slash, the path resolves relative to the base URL's path rather than from
     * the host root.
     */
    @GET("api/rest/v1/companies/{companyId}/certifications")
    @Headers("Accept: application/hal+json")
    Observable<Certificates> getCertificates(@Path("companyId") int companyId);

    @GET
    @Headers("Accept: application/hal+json")
    Observable<Certificates> getCertificatesByUrl(@Url String nextPageUrl);
}
