/*
 * Holds a snapshot of one account's authentication data read from AccountManager: the cached
 * Bearer token, refresh token, trans id, account name and expiration time. Every constructor that
 * takes or looks up an account, and the Context overload of setUserData, ends in
 * setUserData(Account, AccountManager), which fills the public fields.
 */
package eu.nortetor.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import eu.fensatia.AuthConstants;

import java.util.Date;

public class AuthData{
	public String tokenType;
	public String accessToken;
	public String refreshToken;
	public String transId;
	public String accountName;
	public Date expirationTime;
	
	public AuthData(){

	}

	public AuthData(Context context) {
		Account acc = AuthConstants.getCurrentAccount(context);
		AccountManager accountManager = AccountManager.get(context);
		setUserData(acc,accountManager);
	}
	
	public AuthData(AccountManager accountManager) {
		Account acc = AuthConstants.getCurrentAccount(accountManager);
		setUserData(acc, accountManager);
	}

	public AuthData(Account account,Context context)
	{
		final AccountManager manager = AccountManager.get(context);
		setUserData(account, manager);
	}

	public void setUserData(Account account,Context context) {
		final AccountManager accountManager = AccountManager.get(context);
		setUserData(account,accountManager);
	}
	
	public void setUserData(Account account,AccountManager accountManager){
		// A null account leaves every field untouched, so an AuthData built with no current
		// account has all fields null and isNotEmpty returns false.
		if(account != null)
        {
            accessToken = accountManager.peekAuthToken(account, "Bearer");
            tokenType = "Bearer";
            refreshToken = accountManager.getUserData(account, "REFRESH_TOKEN");
            transId = accountManager.getUserData(account, "TRANS_ID");
            accountName = account.name;
						try {
							String expDateString = accountManager.getUserData(account, "expiration_time");
							// The value is epoch milliseconds as a string. A missing or
							// non-numeric value makes parseLong throw NumberFormatException, which
							// leaves expirationTime null.
							expirationTime = new Date(Long.parseLong(expDateString));
						}catch (NumberFormatException e){
							Log.d("Td2","AuthData parsing USERDATA_EXPIRATION_TIME error");
						}
        }
	}
	
	public boolean isNotEmpty(){
		return (transId != null
				&& refreshToken != null && refreshToken.length()>0
				&& tokenType!=null && tokenType.length()>0);
	}
}
