/*
 * Reads the device's line-one phone number and the names of its Google-type accounts through
 * system services from the stored Context. Each getter has an overload that takes the service
 * directly. The no-argument version looks up that service and delegates to the overload.
 */
package eu.dorrario.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

/**
 * Wydobywa różne informacje z urządzenia
 */
public class InformationExtractor {
    private static final String GOOGLE_ACCOUNT = "com.google";
    private Context context;

    public InformationExtractor(Context context) {
        this.context = context;
    }

    public String getUsersPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return getUsersPhoneNumber(telephonyManager);
    }

    public String getUsersPhoneNumber(TelephonyManager telephonyManager) {
        // Passes through the telephony service's value unchanged, which can be null when the
        // number is unavailable.
        return telephonyManager.getLine1Number();
    }

    public String getUsersEmail() {
        AccountManager accountManager = AccountManager.get(context);
        return getUsersEmail(accountManager);
    }

    /**
     * Joins the account names with ", " in the order returned. Accounts a and b give "a, b", and
     * no accounts give an empty string.
     */
    public String getUsersEmail(AccountManager accountManager) {
        ArrayList<String> googleEmails = new ArrayList<>();
        String unitedEmails = "";
        // get all account from device with google account(google mail)
        Account[] accounts = accountManager.getAccountsByType(GOOGLE_ACCOUNT);

        // this for loop will add all email address to list
        for (Account account : accounts) {
            googleEmails.add(account.name);
        }

        // adding all emails to string
        for (String email : googleEmails) {
            if(!unitedEmails.equals("")) {
                unitedEmails += ", " + email;
            }
            else {
                unitedEmails = email;
            }
        }

        return unitedEmails;
    }


}
