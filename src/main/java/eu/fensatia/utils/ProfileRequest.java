package eu.fensatia.utils;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.drive.DriveService;
import eu.sytanor.services.drive.objects.UserProfileData;

import retrofit2.Callback;

/**
 * {@link IProfileRequest} over DriveService: GET /drive/profile/transid/{transId}, enqueued.
 */
public class ProfileRequest implements IProfileRequest {
    private final DriveService mDriveService;

    public ProfileRequest(DriveService driveService) {
        mDriveService = driveService;
    }

    @Override
    public void getProfileDataAsync(LoginData loginData, Callback<RestResponse<UserProfileData>> callback) {
        getProfileDataAsync(loginData.getTransId(), callback);
    }

    @Override
    public void getProfileDataAsync(String transId, Callback<RestResponse<UserProfileData>> callback) {
        mDriveService.getProfileData(transId).enqueue(callback);
    }
}
