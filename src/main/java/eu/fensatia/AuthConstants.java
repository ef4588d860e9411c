/*
 * Holds the keys and codes shared by the authentication code, plus static helpers built around one
 * rule: only one account of ACCOUNT_TYPE should remain. getCurrentAccount enforces that rule by
 * asking AccountManager to remove every account of the type except the last one returned. Every
 * other helper here calls getCurrentAccount, so reads such as getCurrentAccountType or
 * applyLoginAndPassword can also remove accounts. Account data is kept as AccountManager user-data
 * strings under the USERDATA_ keys, and the account type is parsed back into the AccountType
 * codes.
 */
package eu.fensatia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import eu.dorrario.Log.TransLogger;

public final class AuthConstants {
    private AuthConstants() {
    }

    // basic auth params for web service
    public static final String OAUTH_GRANT_TYPE = "password";
    public static final String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public static final String AUTH_LOG = "trans-authenticator";

    public static final String AUTH_TOKEN_TYPE = "Bearer";

    public static final String AUTH_APPLICATION_NAME = "AUTH_APPLICATION_NAME";


    public static final String AUTH_SHOW_GUEST_BUTTON = "AUTH_SHOW_GUEST_BUTTON";


    /**
     * This is the type under which AccountManager stores this app's accounts; lookups, pruning and
     * token invalidation all use it.
     */
    public static final String ACCOUNT_TYPE = "eu.trans.old";

    public static final int ERROR_ACCOUNT_EXISTS = -1;

    /**
     * These are keys for the per-account user-data strings in AccountManager. Values are stored as
     * strings, so numbers such as the expiry and the account type are parsed on read.
     */
    public static final String USERDATA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String USERDATA_REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String USERDATA_EXPIRATION_TIME = "expiration_time";
    public static final String USERDATA_PROFILE_JSON = "prifile_json";

    public static final String USERDATA_TRANSID = "TRANS_ID";
    public static final String USERDATA_PASSWORD = "TRANS_PASSWORD";
    public static final String USERDATA_PSSWRD = "PASSWORD";
    public static final String USERDATA_EMAIL = "EMAIL";
    public static final String USERDATA_ACCOUNT_TYPE = "USERDATA_ACCOUNT_TYPE";
    public static final String USERDATA_IS_CURRENT = "IS_CURRENT";
    public static final String USERDATA_TOKEN_TYPE = "TOKEN_TYPE";

    public static final String USERDATA_ACCOUNT_OBJECT = "ACCOUNT_OBJECT";

    // guest info
    public static final String GUEST_COUNTRY_ID = "88";
    public static final String GUEST_ACCOUNT_NAME = "0-0";
    public static final int GUEST_ACCOUNT_NO_OFFICE = 0;
    public static final int GUEST_ACCOUNT_NO_LOGIN = 0;
    public static final String GUEST_LABEL = "GUEST";

    /**
     * Copies the current account's trans id and AccountManager password into the bundle under
     * USERDATA_TRANSID and USERDATA_PASSWORD. With no account the bundle is left unchanged and an
     * error is logged.
     */
    public static void applyLoginAndPassword(Bundle target, AccountManager accountManager) {
        Account account = getCurrentAccount(accountManager);
        if (account != null) {
            String login = accountManager.getUserData(account, AuthConstants.USERDATA_TRANSID);
            String password = accountManager.getPassword(account);
            target.putString(AuthConstants.USERDATA_TRANSID, login);
            target.putString(AuthConstants.USERDATA_PASSWORD, password);
        } else {
            TransLogger.getLogger().e("ACCOUNT IS NULL CAN'T GET USER DATA");
        }
    }

    /**
     * Works the same as the Bundle overload, but writes intent extras instead.
     */
    public static void applyLoginAndPassword(Intent intent, AccountManager accountManager) {
        Account account = getCurrentAccount(accountManager);
        if (account != null) {
            String login = accountManager.getUserData(account, AuthConstants.USERDATA_TRANSID);
            String password = accountManager.getPassword(account);
            intent.putExtra(AuthConstants.USERDATA_TRANSID, login);
            intent.putExtra(AuthConstants.USERDATA_PASSWORD, password);
        } else {
            TransLogger.getLogger().e("ACCOUNT IS NULL CAN'T GET USER DATA");
        }
    }

    public static Account getCurrentAccount(Context ctx) {
        final AccountManager am = AccountManager.get(ctx);
        return getCurrentAccount(am);
    }

    /**
     * Picks the last account AccountManager returns for ACCOUNT_TYPE and requests removal of all
     * the others. For example, with accounts [a, b, c] it removes a and b and returns c; with no
     * accounts it returns null. Removal is requested without a callback, so its outcome is not
     * checked here.
     */
    public static Account getCurrentAccount(AccountManager am) {
        final Account[] avaibleAccounts = am.getAccountsByType(AuthConstants.ACCOUNT_TYPE);
        Account currentAccount = null;

        if (avaibleAccounts.length != 0) {
            if (avaibleAccounts.length > 1) {
                for (int i = 0; i < avaibleAccounts.length - 1; i++) {
                    am.removeAccount(avaibleAccounts[i], null, null);
                }
            }
            currentAccount = avaibleAccounts[avaibleAccounts.length - 1];
        }

        return currentAccount;
    }

    public static int getCurrentAccountType(AccountManager am) {
        int finalType = AccountType.NORMAL;
        try {
            // Two cases end in IllegalArgumentException: a missing value makes parseInt throw
            // NumberFormatException, and a missing account makes getUserData throw
            // IllegalArgumentException. Both are logged at debug level and leave the result at
            // NORMAL. A stored "10" yields GUEST.
            finalType = Integer.parseInt(am.getUserData(getCurrentAccount(am), AuthConstants.USERDATA_ACCOUNT_TYPE));
        } catch (IllegalArgumentException iae) {
            TransLogger.getLogger().d(iae.getMessage());
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }
        return finalType;
    }

    public static boolean isCurrentAccountGuest(AccountManager am) {
        return getCurrentAccountType(am) == AccountType.GUEST;
    }

    public static boolean isCurrentAccountBlocked(AccountManager am) {
        return getCurrentAccountType(am) == AccountType.BLOCKED;
    }

    public static void unsetCurrentAccount(Context ctx, AccountManagerCallback<Boolean> callback) {
        final AccountManager am = AccountManager.get(ctx);
        // The lookup first prunes surplus accounts, then the remaining account is removed and the
        // callback receives the Boolean result. With no account nothing is removed and the
        // callback is never invoked.
        Account currentAccount = getCurrentAccount(ctx);
        if (currentAccount != null) {
            am.removeAccount(currentAccount, callback, null);
        }
    }

    public static final String AUTH_ERROR_TITLE = "error_title";
    public static final String AUTH_ERROR_MESSAGE = "error_message";

    public static final class ResponseCodes {
        private ResponseCodes() {
        }

        public static final int RESULT_FAIL = 0;
        public static final int RESULT_SUCCESS = 1;
        public static final int RESULT_UNSUPPORTED_ACTION_EXCEPTION = 10;
        public static final int RESULT_UNKNOWN_SERVER_ERROR = 11;
        public static final int RESULT_SERVER_API_ERROR = 12;
        public static final int MULTI_TRANS_ACCOUNTS = 100;
        public static final int USER_NOT_FOUND = 101;
        public static final int MISSING_PARAMS = 102;
        public static final int INVALID_PARAMS = 103;
        public static final int USER_NOT_AUTORIZED = 104;
        public static final int DUPLICATED_VEHICLE = 105;
        public static final int INVALID_DICTIONARY_TYPE = 106;
        public static final int UNSUPPORTED_LANGUAGE = 107;


        public static final int INVALID_CLIENT_ID = 400;
        public static final int INVALID_TOKEN = 401;
        public static final int TOKEN_EXPIRED = 402;
        public static final int INVALID_AUTHORIZATION = 403;
        public static final int UNAUTHORIZED_ACCESS = 404;
        public static final int UNAUTHORIZED_DATA = 405;
        public static final int HTTP_RESULT_SUCCESS = 200;

        /*
                    Code: 400  - invalid_client_id
                    Code: 401 - invalid_token
                    Code: 403 - invalid authorization
                    Code: 200 - success
         */
    }

    /**
     * These codes are stored as strings under USERDATA_ACCOUNT_TYPE; getCurrentAccountType parses
     * them and falls back to NORMAL.
     */
    public static final class AccountType {
        public static final int NORMAL = 1;
        public static final int GUEST = 10;
        public static final int BLOCKED = 100;
    }


    public static boolean checkAccountsCompatibility(Context ctx) {
        final AccountManager am = AccountManager.get(ctx);
        final Account[] avaibleAccounts = am.getAccountsByType(AuthConstants.ACCOUNT_TYPE);

        boolean isCorrect = true;
        // Accounts before the last are dropped only when they lack a non-empty IS_CURRENT marker;
        // the last one is never checked here.
        if (avaibleAccounts.length > 1) {
            for (int i = 0; i < avaibleAccounts.length - 1; i++) {
                if (am.getUserData(avaibleAccounts[i], AuthConstants.USERDATA_IS_CURRENT) == null || am.getUserData(avaibleAccounts[i], AuthConstants.USERDATA_IS_CURRENT).isEmpty()) {
                    am.removeAccount(avaibleAccounts[i], null, null);
                }
            }
        }
        // getCurrentAccount then requests removal of every account except the last, including
        // accounts that carry the marker.
        Account acc = getCurrentAccount(ctx);
        if (acc != null) {
            String userJson;
            userJson = am.getUserData(acc, AuthConstants.USERDATA_PROFILE_JSON);
            // The current account is removed and false is returned when its stored profile JSON is
            // missing, empty, or parsed to null by UserProfileDataParser. With no account at all
            // the result stays true.
            if (userJson == null || userJson.isEmpty() || UserProfileDataParser.parseProfileData(userJson) == null) {
                am.removeAccount(acc, null, null);
                isCorrect = false;
            }
        }
        return isCorrect;
    }

}
