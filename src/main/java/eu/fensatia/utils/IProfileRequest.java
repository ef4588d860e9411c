package eu.fensatia.utils;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.drive.objects.UserProfileData;

import retrofit2.Callback;

/**
 * Asynchronous profile requests; the result reaches the callback.
 */
public interface IProfileRequest {
    void getProfileDataAsync(LoginData loginData, Callback<RestResponse<UserProfileData>> callback);

    void getProfileDataAsync(String transId, Callback<RestResponse<UserProfileData>> callback);
}
