/*
 * Hosts the first-run vehicle choice. onCreate places a VehicleListFirstRunFragment, with its
 * first-run flag set, into the fragment container. A dialog about a removed vehicle appears when
 * the activity starts with the matching extra. While started it listens for local request
 * broadcasts, and one naming the signed-in account logs the user out. Logout clears the current
 * user, removes the current account if there is one, finishes the activity and starts the
 * add-account flow, then launches SplashActivity on success.
 */
package eu.nortetor.profile.vehicles;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.dorrario.Log.TransLogger;
import eu.nortetor.R;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.TransBaseActivity;
import eu.nortetor.rest.RequestBroadcastReceiver;
import eu.nortetor.server.Constants;
import eu.nortetor.splash.SplashActivity;

public class ChooseVehicleActivity extends TransBaseActivity implements RequestBroadcastReceiver.IOnRequestBroadcastReceive {


    /**
     * Calls back into onReceive; it is registered in onStart and unregistered in onStop, so
     * broadcasts arrive only while the activity is started.
     */
    private RequestBroadcastReceiver mRequestBroadcastReceiver;
    /**
     * Kept so that a later onStart does not stack a second removed-vehicle dialog while one is
     * still showing.
     */
    private AlertDialog mDeletedVehicleDialog;

    public ChooseVehicleActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before switchContent is called, so the inherited field already names this
        // layout's container.
        idFragmentToSwitch = R.id.flChooseVehicleActivityFragmentContainer;
        setContentView(R.layout.choose_vehicle_activity_layout);
        mRequestBroadcastReceiver = new RequestBroadcastReceiver(this);
        VehicleListFirstRunFragment vehicleListFirstRunFragment = new VehicleListFirstRunFragment();
        vehicleListFirstRunFragment.setmIsFirstRun(true);
        switchContent(vehicleListFirstRunFragment);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The extras are checked on every start, not only on creation, so the removed-vehicle flag
        // is read again each time the activity comes back.
        parseArgs(getIntent());

        // Only intents with this action reach the receiver.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mRequestBroadcastReceiver, new IntentFilter(
                        "eu.jalrefen.RequestBroadcastReceiver"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestBroadcastReceiver);
    }

    private void parseArgs(Intent intent) {
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // The flag defaults to false, so a missing extra shows no dialog.
                if (args.getBoolean(Params.SHOW_DIALOG_VEHICLE_REMOVED, false)) {
                    showDialogVehicleRemoved();
                }
            }
        }
    }

    private void showDialogVehicleRemoved() {
        // A new dialog is built only when none exists yet or the previous one is no longer
        // showing.
        if(mDeletedVehicleDialog == null || !mDeletedVehicleDialog.isShowing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(getResources().getString(R.string.vehicleWasDeletedMsg))
                    .setTitle(getString(R.string.vehicleWasDeletedTitle))
                    .setIcon(R.mipmap.ic_launcher)
                    .setCancelable(true)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            mDeletedVehicleDialog = alertDialogBuilder.create();
            mDeletedVehicleDialog.show();
        }
    }

    @Override
    public void onReceive(Bundle params) {
        // Nothing happens unless stored auth data is present.
        AuthData authData = new AuthData(this);
        if(authData.isNotEmpty()){
            String accountName = null;
            // -1 stands for "no type". A bundle without a "type" key yields getInt's default of 0,
            // which passes the check below and falls into the default branch.
            int type = -1;
            if(params != null){
                type = params.getInt("type");
                if(params.containsKey("idUser")) {
                    accountName = params.getString("idUser");
                }
            }
            // Only a broadcast for the signed-in account name triggers logout; broadcasts for
            // other accounts are ignored.
            if(accountName != null && accountName.equals(authData.accountName) && type != -1) {
                final Bundle alertData = new Bundle();
                // Type 2 selects the authentication-error texts, and every other type selects the
                // application-key-change texts. The bundle later goes to addAccount as its
                // options.
                switch (type) {
                    case 2:
                        alertData.putString("error_title", getString(R.string.authenticationErrorDialogTitle));
                        alertData.putString("error_message", getString(R.string.authenticationErrorDialogMessage));
                        break;
                    default:
                        alertData.putString("error_title", getString(R.string.applicationKeyChangeDialogTitle));
                        alertData.putString("error_message", getString(R.string.applicationKeyChangeDialogMessage));
                        break;
                }

                Constants.getInstance().setCurrnetUser(null);
                // With a current account, logout waits for the removal callback; without one it
                // proceeds at once. Both paths pass the same alert bundle.
                if (AuthConstants.getCurrentAccount(this) != null) {
                    AuthConstants.unsetCurrentAccount(this, new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> future) {
                            onLogOut(alertData);
                        }
                    });
                } else {
                    onLogOut(alertData);
                }
            }
        }
    }

    private void onLogOut(final Bundle params){
        // finish is called before addAccount, yet the activity is still passed as addAccount's
        // Activity argument, which lets the account manager start its own UI.
        finish();
        AccountManager am = AccountManager.get(getApplicationContext());
        // The account type and token type are fixed strings and the alert bundle is passed as the
        // options. With a null handler the callback runs on the main thread.
        am.addAccount("eu.trans.old", "Bearer", null, params, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            // getResult throws when the flow was cancelled or failed, so only
                            // success reaches startSplashActivity.
                            future.getResult();
                            startSplashActivity();
                        } catch (OperationCanceledException exCancel) {
                            TransLogger.getLogger().e(exCancel);
                            finish();
                        } catch (Exception ex) {
                            TransLogger.getLogger().e(ex);
                            Crashlytics.logException(ex);
                            finish();
                        }
                    }
                }, null);
    }

    private void startSplashActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
    }

    /**
     * Extra key read by parseArgs; callers set it to true to show the removed-vehicle dialog.
     */
    public static final class Params {
        public static final String SHOW_DIALOG_VEHICLE_REMOVED = "vehicleRemovedDialog";
    }
}
