/*
 * Mirrors the Call-based companies interface on the same hosts and paths, but each method returns
 * an RxJava Observable and the interface carries the RxService marker. It adds searchCompanies, a
 * paged company lookup. No request is made until the returned Observable is subscribed.
 */
package eu.sytanor.services.companies;

import eu.sytanor.services.companies.filter.CompanyFilter;
import eu.sytanor.services.companies.objects.Companies;
import eu.sytanor.services.companies.objects.CompaniesResponse;
import eu.sytanor.services.companies.objects.contactpersonlist.ContactPersonList;
import eu.sytanor.services.drive.objects.Employee;
import eu.sytanor.services.rating.objects.TransRisk;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

@ApiHostUrl(
        dev = "https://companies.dev.example",
        prod = "https://companies.prod.example",
        rc = "https://companies.rc.example"
)
@RxService
public interface RxCompaniesService {

    @GET("/api/rest/v1/companies/{id}")
    @Headers("Accept: application/hal+json")
    Observable<Companies> getCompany(@Path("id") int companyId);

    @GET("/api/rest/v1/companies/{id}/trans-risk")
    @Headers("Accept: application/hal+json")
    Observable<TransRisk> getTransRisk(@Path("id") int companyId);

    @GET("/api/rest/v1/employees/{id}")
    @Headers("Accept: application/hal+json")
    Observable<Employee> getEmployee(@Path("id") int myId);

    @GET("/api/rest/v1/employees?")
    @Headers("Accept: application/hal+json")
    Observable<ContactPersonList> getContactPersonDetails(@Query("filter") JSONObject idsList);

    /**
     * Page size and page number are sent as plain query values, and the CompanyFilter goes through
     * Retrofit's string conversion. When the adapter factory is registered with the Gson in use,
     * the body is flattened by its CompaniesResponse parser before binding.
     */
    @GET("/api/rest/v1/companies")
    @Headers("Accept: application/hal+json")
    Observable<CompaniesResponse> searchCompanies(  @Query("filter") CompanyFilter filter,
                                                    @Query("page_size") int pageSize,
                                                    @Query("page") int pageNumber);

}
