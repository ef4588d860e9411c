/*
 * Screen for guest accounts, offering a call button and a login button. On every resume it checks
 * the account: a non-guest account restarts the app at SplashActivity. A guest also gets its
 * account cleared and the app restarted when the package named by TE_PACKAGE_NAME is not
 * installed. The login button clears the account and restarts only once the account manager
 * reports completion.
 */
package eu.nortetor.library;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.TransAcceptButton;
import eu.nortetor.R;
import eu.nortetor.splash.SplashActivity;

public class NorteTorGuestUserActivity extends TransBaseActivity implements View.OnClickListener {
    /**
     * Guest mode is kept only while a package with this name is installed.
     */
    private static final String TE_PACKAGE_NAME = "eu.trans.transexpress";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure while building the layout is logged and reported instead of crashing; each
        // button is wired only if found.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.guest_user_activity);
            TransAcceptButton btCallUs = (TransAcceptButton) findViewById(R.id.btCallUsFromGuestActivity);
            if (btCallUs != null) {
                btCallUs.setOnClickListener(this);
            }

            TransAcceptButton btLogin = (TransAcceptButton) findViewById(R.id.btLoginFromGuestActivity);
            if (btLogin != null) {
                btLogin.setOnClickListener(this);
            }
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
            Crashlytics.logException(ex);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, since the account may change while this screen is in the
        // background.
        boolean isGuestUser = AuthConstants.isCurrentAccountGuest(AccountManager.get(this));

        if (!isGuestUser) {
            restartApplication();
        } else if (isGuestUser) {
            // getPackageInfo throws NameNotFoundException when the package is absent, which is the
            // only outcome acted on.
            try {
                // sprawdzenie, czy aplikacja TransExpress jest zainstalowana
                this.getPackageManager().getPackageInfo(TE_PACKAGE_NAME, 0);
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                TransLogger.getLogger().e(TE_PACKAGE_NAME + " not installed");
                // With a null callback the restart does not wait for the account removal to
                // finish.
                AuthConstants.unsetCurrentAccount(this, null);
                restartApplication();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btCallUsFromGuestActivity) {
            try {
                // With no app able to handle the call, a toast reports that the device lacks the
                // feature.
                TransUtility.callAction(getString(R.string.guestUserPhoneNumber), this);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.deviceNoFuncionality, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.btLoginFromGuestActivity) {
            // Restarting in the callback means SplashActivity runs only after the account manager
            // has finished clearing the account.
            AuthConstants.unsetCurrentAccount(this, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    restartApplication();
                }
            });
        }
    }

    /**
     * finish() removes this screen so that back navigation from the splash screen cannot return to
     * it.
     */
    private void restartApplication() {
        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void launchGuestUserActivity() {
        //no action
    }
}
