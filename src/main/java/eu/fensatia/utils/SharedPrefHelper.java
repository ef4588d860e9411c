package eu.fensatia.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login screen preferences: the last trans id that logged in and the date of the first guest
 * login.
 */
public class SharedPrefHelper {
    private static final String PREFERENCES_NAME = "trans_auth";
    private static final String KEY_TRANS_ID = "TRANS_ID";
    private static final String KEY_GUEST_LOGIN_DATE = "GUEST_LOGIN_DATE";

    private final SharedPreferences mPreferences;

    public SharedPrefHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String readTransIdFromSharedPref() {
        return mPreferences.getString(KEY_TRANS_ID, "");
    }

    public void writeTransIdToSharedPref(String transId) {
        mPreferences.edit().putString(KEY_TRANS_ID, transId).apply();
    }

    /**
     * Whether a guest login date was already written.
     */
    public boolean checkIfKeyExist() {
        return mPreferences.contains(KEY_GUEST_LOGIN_DATE);
    }

    public void writeGuestLoginDate(long date) {
        mPreferences.edit().putLong(KEY_GUEST_LOGIN_DATE, date).apply();
    }

    /**
     * @return the first guest login time in milliseconds, 0 when there was none
     */
    public long readGuestLoginDateFromSharedPref() {
        return mPreferences.getLong(KEY_GUEST_LOGIN_DATE, 0L);
    }
}
