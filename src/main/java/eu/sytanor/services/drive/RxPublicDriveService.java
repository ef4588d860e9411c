/*
 * Exposes only the truck body-type dictionary as an Observable, under the dev host used by the
 * public loads services rather than the drive one. lang becomes an escaped path segment.
 */
package eu.sytanor.services.drive;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.drive.objects.TruckBodyType;
import eu.sytanor.utils.ApiHostUrl;
import eu.sytanor.utils.RxService;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

import rx.Observable;

@RxService
@ApiHostUrl (dev = "https://host-two.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface RxPublicDriveService {

    @GET("/drive/dictionary/dict_type/bodies/lang/{lang}")
    Observable<RestResponse<List<TruckBodyType>>> getTruckBodyTypes(@Path("lang") String locale);
}
