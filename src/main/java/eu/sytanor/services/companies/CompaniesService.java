/*
 * Declares Retrofit calls against the companies host, whose base URL for each environment is set
 * by the ApiHostUrl annotation. The calls fetch a company, its trans-risk data, a single employee
 * and a filtered employee list. Each call asks for HAL JSON and returns a Call that the caller
 * must execute or enqueue before any request is sent.
 */
package eu.sytanor.services.companies;

import eu.sytanor.services.companies.objects.Companies;
import eu.sytanor.services.companies.objects.contactpersonlist.ContactPersonList;
import eu.sytanor.services.drive.objects.Employee;
import eu.sytanor.services.rating.objects.TransRisk;
import eu.sytanor.utils.ApiHostUrl;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

@ApiHostUrl(
        dev = "https://companies.dev.example",
        prod = "https://companies.prod.example",
        rc = "https://companies.rc.example"
)
public interface CompaniesService {

    @GET("/api/rest/v1/companies/{id}")
    @Headers("Accept: application/hal+json")
    Call<Companies> getCompany(@Path("id") int companyId);

    @GET("/api/rest/v1/companies/{id}/trans-risk")
    @Headers("Accept: application/hal+json")
    Call<TransRisk> getTransRisk(@Path("id") int companyId);

    @GET("/api/rest/v1/employees/{id}")
    @Headers("Accept: application/hal+json")
    Call<Employee> getEmployee(@Path("id") int myId);

    /**
     * The trailing "?" stays in the path. Retrofit appends the JSONObject as the "filter" query
     * value through its string conversion, which is toString unless a converter supplies another
     * form.
     */
    @GET("/api/rest/v1/employees?")
    @Headers("Accept: application/hal+json")
    Call<ContactPersonList> getContactPersonDetails(@Query("filter") JSONObject idsList);

}
