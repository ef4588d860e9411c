/*
 * Rx Retrofit interface that fetches one debtor by numeric id from the debtors-exchange endpoint,
 * asking for HAL JSON and emitting the parsed Debtor through an Observable.
 */
package eu.sytanor.services.inkasso;

import eu.sytanor.services.inkasso.objects.Debtor;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

import rx.Observable;

@ApiHostUrl(
        dev = "https://debt.dev.host-two.example",
        prod = "https://api.host-three.example",
        rc = "https://debt.rc.host-two.example"
)
@RxService
public interface RxInkassoService {

    @GET("/api/rest/v1/debtors-exchange/{id}")
    @Headers("Accept: application/hal+json")
    Observable<Debtor> getDebtor(
            @Path("id") int id
    );
}
