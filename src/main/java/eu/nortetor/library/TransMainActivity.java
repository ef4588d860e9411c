package eu.nortetor.library;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.fensatia.AuthConstants;
import eu.fensatia.UserProfileDataParser;
import eu.fensatia.statistics.TransStatsManager;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.model.User;
import eu.nortetor.menu.MainMenuFragment;
import eu.nortetor.notifications.NotificationUtility;
import eu.nortetor.profile.vehicles.ChooseVehicleActivity;
import eu.nortetor.providers.NorteTorStatisticsProvider;
import eu.nortetor.proxy.InvocationHandlerStartMainFragment;
import eu.nortetor.rest.RequestBroadcastReceiver;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.SmsReceiveLocationRequestBroadcastReceiver;
import eu.nortetor.splash.SplashActivity;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;
import eu.nortetor.tasks.EmptyTaskListFragment;
import eu.nortetor.tracking.GPSDataCollectorService;
import eu.nortetor.tracking.GPSDataServiceConnection;

import java.lang.reflect.Proxy;

/**
 * The main screen: the drawer menu beside the content fragments. It makes the signed-in account's
 * user current, shows the start fragment or the one its intent names, answers the SMS location
 * requests and the notification's "switch off", and logs in and out for the menu.
 */
public class TransMainActivity extends TransFragmentActivity implements IMainFragment,
        MainMenuFragment.OnLogInOut, TransFragment.OnTaskListChanged,
        RequestBroadcastReceiver.IOnRequestBroadcastReceive, ISyncResponse {

    /**
     * Set to 1 by the "switch off" action of NotificationBuilder.
     */
    public static final String INTENT_NOTIFICATION_ACTION = "notificationAction";
    public static final String INTENT_DISPATCHER = "dispatcher";

    private RequestBroadcastReceiver mRequestBroadcastReceiver;
    private SmsReceiveLocationRequestBroadcastReceiver mLocationRequestReceiver;
    private final SynchResponseReceiver mSynchResponseReceiver = new SynchResponseReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((NorteTorApplication) getApplication()).isFirstRun();
        mRequestBroadcastReceiver = new RequestBroadcastReceiver(this);
        mLocationRequestReceiver = new SmsReceiveLocationRequestBroadcastReceiver(this, new GPSDataServiceConnection());

        setCurrentUserFromAccount();

        if (fragmentToSwitch != null) {
            switchContent(fragmentToSwitch);
        } else if (savedInstanceState == null) {
            switchContent(getStartFragment());
        }
        // A recreated activity keeps its intent, which was handled when it was first created.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRequestBroadcastReceiver,
                new IntentFilter(RequestBroadcastReceiver.BROADCAST_FILTER));
        // The menu hears of user changes only while it is started, so one made before (in onCreate
        // or while stopped) is passed on here.
        User user = Constants.getInstance().getCurrnetUser();
        if ((user != null) != mMainMenuFragment.IsUserLogged()) {
            mMainMenuFragment.onSetUnsetCurrentUser(user);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(mSynchResponseReceiver,
                new IntentFilter(SynchResponseReceiver.RECEIVER_NAME));
    }

    /**
     * The vehicle the user drove was deleted on the server: the chooser stands in for this screen,
     * says so, and opens it again once a vehicle is chosen.
     */
    @Override
    public void onResponse(SynchService.SynchType type, Bundle data) {
        if (type == SynchService.SynchType.VEHICLE_DELETE && data.getBoolean("vehicleWasSelected")) {
            startActivity(new Intent(this, ChooseVehicleActivity.class)
                    .putExtra(ChooseVehicleActivity.Params.SHOW_DIALOG_VEHICLE_REMOVED, true));
            finish();
        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRequestBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSynchResponseReceiver);
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocationRequestReceiver.register();
        // A request that came while the screen was away is answered now.
        if (mLocationRequestReceiver.wasLocationRequested()) {
            handleIntent(mLocationRequestReceiver.prepareLocationRequestFromSharedPreferences());
        }
    }

    @Override
    protected void onPause() {
        mLocationRequestReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SmsReceiveLocationRequestBroadcastReceiver.GPS_SETTINGS_REQUEST_CODE
                || requestCode == SmsReceiveLocationRequestBroadcastReceiver.NETWORK_SETTINGS_REQUEST_CODE) {
            mLocationRequestReceiver.restart(requestCode);
        }
    }

    /**
     * The start fragment of a user without tasks.
     */
    @Override
    public Fragment getMainFragment() {
        return new EmptyTaskListFragment();
    }

    public void closeMenu() {
        mMainMenuFragment.closeMenu();
    }

    /**
     * The task list changed under a fragment, so the menu's task count is read again.
     */
    @Override
    public void onTaskListChanged() {
        mMainMenuFragment.onResponse(SynchService.SynchType.ORDER_LIST, null);
    }

    @Override
    public void onLogIn() {
        logIn(null);
    }

    @Override
    public void onLogOut(MainMenuFragment.LogOutReason reason) {
        logOut(null);
    }

    /**
     * A request was refused for the signed-in account: its tokens are no longer valid, so the user
     * is logged out and the login screen tells why.
     */
    @Override
    public void onReceive(Bundle params) {
        AuthData authData = new AuthData(this);
        if (authData.isNotEmpty() && params != null
                && authData.accountName.equals(params.getString(RequestBroadcastReceiver.BROADCAST_PARAM_USER))) {
            boolean refreshTokenRefused = params.getInt(RequestBroadcastReceiver.BROADCAST_PARAM_TYPE) == RequestBroadcastReceiver.INVALID_REFRESH_TOKEN_TYPE;
            Bundle loginOptions = new Bundle();
            loginOptions.putString(AuthConstants.AUTH_ERROR_TITLE, getString(refreshTokenRefused
                    ? R.string.authenticationErrorDialogTitle : R.string.applicationKeyChangeDialogTitle));
            loginOptions.putString(AuthConstants.AUTH_ERROR_MESSAGE, getString(refreshTokenRefused
                    ? R.string.authenticationErrorDialogMessage : R.string.applicationKeyChangeDialogMessage));
            AuthConstants.applyLoginAndPassword(loginOptions, AccountManager.get(this));
            logOut(loginOptions);
        }
    }

    /**
     * The task list when the current user has a task, the main fragment otherwise.
     */
    private Fragment getStartFragment() {
        IMainFragment startFragment = (IMainFragment) Proxy.newProxyInstance(IMainFragment.class.getClassLoader(),
                new Class<?>[]{IMainFragment.class},
                new InvocationHandlerStartMainFragment(this, Constants.getInstance().getCurrnetUser()));
        return startFragment.getMainFragment();
    }

    /**
     * Acts on the extras of the notifications and receivers that open this activity.
     */
    private void handleIntent(Intent intent) {
        if (intent.getIntExtra(INTENT_NOTIFICATION_ACTION, 0) == 1) {
            switchOff();
            return;
        }
        if (intent.getIntExtra(NotificationUtility.INTENT_ACTION_FIRE, 0) == NotificationUtility.Action.LOCATION_REQUEST) {
            mLocationRequestReceiver.onLocationRequest(this, intent.getStringExtra(INTENT_DISPATCHER));
        }
        String fragmentName = intent.getStringExtra(NotificationUtility.INTENT_FRAGMENT_CHANGE);
        if (fragmentName != null) {
            try {
                switchContent((Fragment) Class.forName(fragmentName).newInstance());
            } catch (Exception e) {
                TransLogger.getLogger().e(e);
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Stops tracking and synchronisation and closes the application.
     */
    private void switchOff() {
        stopService(new Intent(this, GPSDataCollectorService.class));
        ((NorteTorApplication) getApplication()).stopSynchService();
        NotificationBuilder.cancel(this);
        ActivityCompat.finishAffinity(this);
    }

    /**
     * Makes the signed-in account's user current: the one stored under its Trans ID, or a new one
     * made from the profile that the login screen kept in the account, with the account's tokens.
     * A guest, or no account, leaves no current user.
     */
    private void setCurrentUserFromAccount() {
        AccountManager accountManager = AccountManager.get(this);
        AuthData authData = new AuthData(accountManager);
        if (!authData.isNotEmpty() || AuthConstants.isCurrentAccountGuest(accountManager)) {
            return;
        }
        eu.nortetor.db.model.User dbUser = DatabaseManager.getInstance().getDBUsers()
                .findUserByEmailOrTransId(AccountsChangeReceiver.getCurrentUserTransId(accountManager));
        if (dbUser == null) {
            TransUser transUser;
            try {
                transUser = Constants.gsonSerializer().fromJson(UserProfileDataParser.getUserProfileDataAsString(this), TransUser.class);
            } catch (RuntimeException e) {
                TransLogger.getLogger().e(e);
                Crashlytics.logException(e);
                return;
            }
            if (transUser == null) {
                return;
            }
            dbUser = new eu.nortetor.db.model.User();
            dbUser.setTransUser(transUser);
            dbUser.setNoOffice(transUser.getNoOffice());
            dbUser.setNoLogin(transUser.getNoLogin());
            dbUser.setEmail(transUser.getEmail());
        }
        dbUser.setAccessToken(authData.accessToken);
        dbUser.setRefreshToken(authData.refreshToken);
        dbUser.setTokenType(authData.tokenType);
        dbUser.setTokenExpiredIn(authData.expirationTime);

        User user = new User(dbUser);
        DatabaseManager.getInstance().getDBUsers().addOrUpdateUser(user);
        Constants.getInstance().setCurrnetUser(user);
        ((NorteTorApplication) getApplication()).startLocationService();
    }

    /**
     * Opens the login screen of the account authenticator; options may carry an error for it to
     * show. After a login the application starts again from the splash screen, as the user of the
     * new account.
     */
    private void logIn(Bundle options) {
        AccountManager.get(this).addAccount(AuthConstants.ACCOUNT_TYPE, AuthConstants.AUTH_TOKEN_TYPE, null, options, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            future.getResult();
                            setCurrentUserFromAccount();
                            if (Constants.getInstance().getCurrnetUser() != null) {
                                SynchService.start(TransMainActivity.this, SynchService.SynchType.FIRST_LOGIN);
                                TransStatsManager.getInstance().start(AuthConstants.getCurrentAccount(TransMainActivity.this), NorteTorStatisticsProvider.AUTHORITY);
                                // The periodic sync that logOut stopped runs again, as after a start (SplashActivity).
                                if (getSharedPreferences("Td2", Context.MODE_PRIVATE).getBoolean(Constants.sharedPreferencesSettings.td2_settings_sync_automatically.toString(), true)) {
                                    ((NorteTorApplication) getApplication()).runSynchService();
                                }
                            }
                            // A driver who drives no vehicle yet chooses one first; the chooser then opens this screen.
                            User user = Constants.getInstance().getCurrnetUser();
                            startActivity(new Intent(TransMainActivity.this, user != null && user.getDrivenVehicle() == null
                                    ? ChooseVehicleActivity.class : SplashActivity.class));
                            finish();
                        } catch (OperationCanceledException e) {
                            TransLogger.getLogger().e(e);
                        } catch (Exception e) {
                            TransLogger.getLogger().e(e);
                            Crashlytics.logException(e);
                        }
                    }
                }, null);
    }

    /**
     * Stops tracking and synchronisation, forgets the user and the account, shows the logged-out
     * start screen and opens the login screen.
     */
    private void logOut(final Bundle loginOptions) {
        stopService(new Intent(this, GPSDataCollectorService.class));
        ((NorteTorApplication) getApplication()).stopSynchService();
        Constants.getInstance().setCurrnetUser(null);
        switchContentAndPopStack(getMainFragment());
        if (AuthConstants.getCurrentAccount(this) != null) {
            AuthConstants.unsetCurrentAccount(this, new AccountManagerCallback<Boolean>() {
                @Override
                public void run(AccountManagerFuture<Boolean> future) {
                    logIn(loginOptions);
                }
            });
        } else {
            logIn(loginOptions);
        }
    }
}
