/*
 * Reads the current account's profile JSON from AccountManager user data under the key
 * prifile_json and parses it with Gson into UserProfileData, keeping the raw text alongside. The
 * context overloads resolve the account and manager, then delegate down to the string overload,
 * which does the parsing.
 */
package eu.fensatia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.sytanor.services.drive.objects.UserProfileData;

public class UserProfileDataParser {
    private UserProfileData mProfileData;
    private String mFullJson;


    public static UserProfileDataParser parseProfileData(Context ctx){
        AccountManager am = AccountManager.get(ctx);
        Account account = AuthConstants.getCurrentAccount(ctx);
        return parseProfileData(account,am);
    }

    public static String getUserProfileDataAsString(Context ctx){
        AccountManager am = AccountManager.get(ctx);
        Account account = AuthConstants.getCurrentAccount(ctx);
        return getUserProfileDataAsString(account,am);
    }

    public static String getUserProfileDataAsString(Account account,AccountManager accountManager){
        return accountManager.getUserData(account,"prifile_json");
    }

    public static UserProfileDataParser parseProfileData(Account account,AccountManager accountManager){
        return parseProfileData(getUserProfileDataAsString(account,accountManager));
    }

    public static UserProfileDataParser parseProfileData(String json){
        // A new Gson is built on each call; its date format expects year-month-day followed by a
        // 24-hour time, so dates in another layout do not match this pattern.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        UserProfileDataParser data = new UserProfileDataParser();
        // When no profile JSON is stored, json is null and Gson returns null, so the result holds
        // a null profile rather than failing.
        data.setProfileData(gson.fromJson(json, UserProfileData.class));
        data.mFullJson=json;
        return data;
    }

    public UserProfileData getProfileData() {
        return mProfileData;
    }

    public void setProfileData(UserProfileData mProfileData) {
        this.mProfileData = mProfileData;
    }
}
