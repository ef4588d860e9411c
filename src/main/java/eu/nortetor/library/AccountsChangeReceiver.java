/*
 * Reacts to an account broadcast by re-reading the current account and publishing its trans id as
 * the analytics user property "transId". With no current account, it first clears three posted
 * notifications and the current user held by Constants, then reports
 * NorteTorApplication.NO_CURRENT_USER_STRING.
 */
package eu.nortetor.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.fensatia.AuthConstants;
import eu.nortetor.server.Constants;

import pl.com.meldalia.analytics.RstAnalytics;

public class AccountsChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		AccountManager accountManager = AccountManager.get(context);

		String currentUserTransId=null;

		Account currentAccount = AuthConstants.getCurrentAccount(accountManager);
		if (currentAccount == null) {
			// cancel the notifications, because there is no current account
			NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nMgr.cancel(1654984);
			nMgr.cancel(321654);
			nMgr.cancel(123);

			Constants.getInstance().unsetCurrentUser();

			currentUserTransId = NorteTorApplication.NO_CURRENT_USER_STRING;
		} else {

			currentUserTransId = getCurrentUserTransId(accountManager);
		}
		RstAnalytics.getInstance().setUserProperty("transId", currentUserTransId);
	}

	/**
	 * Returns null when there is no current account. An absent or empty TRANS_ID user-data value
	 * falls back to the account name, e.g. TRANS_ID "" on account "acct1" gives "acct1".
	 */
	public static String getCurrentUserTransId(AccountManager accountManager){

		String result = null;
		Account currentAccount = AuthConstants.getCurrentAccount(accountManager);
		if (currentAccount != null) {
			result = accountManager.getUserData(currentAccount, "TRANS_ID");
			if (result == null || result.length() == 0){
				result = currentAccount.name;
			}
		}

		return result;
	}
}
