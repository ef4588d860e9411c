/*
 * Declares a single Retrofit endpoint that fetches a user profile by trans id. It is the same
 * request as the drive service's profile lookup, with identical host settings, and trans_id is
 * escaped into the path.
 */
package eu.sytanor.services.drive;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.drive.objects.UserProfileData;
import eu.sytanor.utils.ApiHostUrl;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

@ApiHostUrl (dev = "https://host-one.example",
             prod = "https://host-main.example",
             rc = "https://host-stage.example")
public interface UserDataService {

    @Headers("Content-type: application/json")
    @GET("/drive/profile/transid/{trans_id}")
    Call<RestResponse<UserProfileData>> getProfileData(@Path("trans_id") String transId);
}
