package eu.fensatia.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import eu.sytanor.services.drive.objects.UserProfileData;
import eu.fensatia.AuthConstants;

/**
 * Keeps the current account's type in step with its office: BLOCKED when the office is blocked or
 * has no paid basic access, NORMAL otherwise (read by AuthConstants.isCurrentAccountBlocked).
 */
public final class UserStatusHelper {
    private UserStatusHelper() {
    }

    public static void updateUserStatus(Context context, UserProfileData profileData) {
        AccountManager accountManager = AccountManager.get(context);
        Account account = AuthConstants.getCurrentAccount(accountManager);
        if (account != null) {
            boolean blocked = profileData.getOfficeBlocked() == 1 || profileData.getOfficePaidBasicAccess() == 0;
            accountManager.setUserData(account, AuthConstants.USERDATA_ACCOUNT_TYPE,
                    String.valueOf(blocked ? AuthConstants.AccountType.BLOCKED : AuthConstants.AccountType.NORMAL));
        }
    }
}
