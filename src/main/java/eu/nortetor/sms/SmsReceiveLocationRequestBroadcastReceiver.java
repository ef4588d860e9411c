/*
 * Handles location requests bound to one Activity, held weakly, and a GPS service connection.
 * onReceive or restart calls onLocationRequest, which shows a GPS snackbar, shows a no-network
 * dialog, or registers this object with the GPS binder and asks for a location. When the service
 * reports the location saved, onLocationSaved unsubscribes and either starts a location sync or
 * sends the location by SMS. mAllowSendBySMS carries the user's dialog choice between those calls,
 * and mDispatcher keeps the requester for messages and restarts. register must run to receive
 * broadcasts and bind the service; unregister undoes both.
 */
package eu.nortetor.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import eu.dorrario.controls.SnackBar.SnackBar;
import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.library.QuestionDialog;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.notifications.NotificationUtility;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;
import eu.nortetor.tracking.GPSDataCollectorService;

import java.lang.ref.WeakReference;
import java.util.Date;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Broadcast reciever listening for location requests. Before the location is requested two checks are done:
 * Firstly - validate if GPS is enabled. When not, a snackbar with a fix button is shown.
 * Second - validate if the device has access to network. When not, a dialog offers network settings or sending by SMS.
 * At the end the location goes to server, or by SMS when sending by SMS was allowed and there is no network.
 */
public class SmsReceiveLocationRequestBroadcastReceiver extends BroadcastReceiver implements SnackBar.OnMessageClickListener, GPSDataCollectorService.IGPSServiceLocation, SnackBar.OnVisibilityChangeListener {

    /**
     * Request codes passed back to restart tell it which setting must now be on before the request
     * is repeated.
     */
    public static final int GPS_SETTINGS_REQUEST_CODE = 927;
    public static final int NETWORK_SETTINGS_REQUEST_CODE = 928;
    /**
     * The snackbar token stores one of these values under this key so onMessageClick can tell
     * which snack was tapped.
     */
    private static final String SNACK_TOKEN_PARAM = "token";
    private static final int SNACK_TOKEN_GPS = 1;
    private static final int SNACK_TOKEN_INTERNET = 2;
    /**
     * Set true only by the dialog's SMS choice, letting onLocationRequest proceed without network;
     * onLocationSaved resets it once it sends by SMS.
     */
    private Boolean mAllowSendBySMS = false;
    private static final short SNACK_DURATION = 15000;

    /**
     * Held weakly so this receiver does not keep the Activity alive; every method re-reads it and
     * skips work when it is gone.
     */
    private final WeakReference<Activity> mMainActivity;
    private final GpsServiceConnection mGpsServiceConnection;
    /**
     * The last requester; restart needs it non-null to repeat a request, and messages substitute
     * it for the "#dispatcher#" placeholder.
     */
    private String mDispatcher;

    /**
     * Interface used for communication with GPSService. Interface should be implemented on GpsService Connection
     * initialization and exposed to SmsReceiveLocationRequestBroadcastReceiver
     */
    public interface GpsServiceConnection extends ServiceConnection {
        void bind(Context context);

        void unbind(Context context);

        Subscription onGetBinder(Action1<GPSDataCollectorService.GPSDataServiceBinder> callback);

        void setGPSServiceLocationEvent(GPSDataCollectorService.IGPSServiceLocation gpsServiceLocationEvent);

        boolean isBound();
    }

    public SmsReceiveLocationRequestBroadcastReceiver(Activity MainActivity, final GpsServiceConnection gpsServiceConnection) {
        super();
        mMainActivity = new WeakReference<>(MainActivity);
        mGpsServiceConnection = gpsServiceConnection;
        // Registers this object for location callbacks up front, so saved-location events reach
        // onLocationSaved.
        mGpsServiceConnection.setGPSServiceLocationEvent(this);
    }

    public boolean wasLocationRequested() {
        Activity activity = mMainActivity.get();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("Td2", Context.MODE_PRIVATE);
            // Reads the stored request flag; it returns false both when the flag is unset and when
            // the Activity is gone.
            return prefs.getBoolean("locationRequest", false);
        }

        return false;
    }

    /**
     * Builds an intent carrying a fireAction extra of 1 and the stored dispatcher (empty string if
     * none); without an Activity the intent has no extras.
     */
    public Intent prepareLocationRequestFromSharedPreferences() {
        final Activity activity = mMainActivity.get();
        Intent intent = new Intent();
        if (activity != null) {
            intent.putExtra("fireAction", 1);
            SharedPreferences prefs = activity.getSharedPreferences("Td2", Context.MODE_PRIVATE);
            String dispatcher = prefs.getString("dispatcher", "");
            intent.putExtra("dispatcher", dispatcher);
        }
        return intent;
    }

    private void clearLocationRequestSharedPreferences() {
        Activity activity = mMainActivity.get();
        if (activity != null) {
            SharedPreferences prefs = activity.getSharedPreferences("Td2", Context.MODE_PRIVATE);

            // Both keys are removed in one edit, so the flag and the dispatcher are cleared
            // together.
            prefs.edit().remove("locationRequest")
                    .remove("dispatcher").apply();
        }
    }

    //region implements IGPSServiceLocation
    @Override
    public void onLocationChange(Location location) {
    }

    @Override
    public void onLocationSaved(eu.nortetor.db.model.Location location, boolean saved) {
        Activity activity = mMainActivity.get();
        if (activity != null) {
            // The listener is removed after each saved location so one request triggers only one
            // sync or SMS.
            if (mGpsServiceConnection.isBound()) {
                mGpsServiceConnection.onGetBinder(new Action1<GPSDataCollectorService.GPSDataServiceBinder>() {
                    @Override
                    public void call(GPSDataCollectorService.GPSDataServiceBinder gpsDataServiceBinder) {
                        gpsDataServiceBinder.removeLocationEvent(SmsReceiveLocationRequestBroadcastReceiver.this);
                    }
                });
            }
            final boolean wasDownloadBySMSUsed = mAllowSendBySMS;
            // With network, or with network missing but SMS not chosen, a location sync starts;
            // only no network plus the SMS choice sends an SMS, e.g. offline with the flag true
            // sends once and clears the flag.
            if (TransUtility.isConnectedToInternet(activity) || !wasDownloadBySMSUsed)
                SynchService.start(activity, SynchService.SynchType.LOCATIONS);
            else {
                mAllowSendBySMS = false;
                SMSSendTools.sendLocationBySMS(mMainActivity.get(), location);
            }


        }
    }
    //endregion

    //region implement OnVisibilityChangeListener
    @Override
    public void onShow(int stackSize) {
    }

    /**
     * Removing the snack also drops the stored request, so
     * prepareLocationRequestFromSharedPreferences afterwards yields an empty dispatcher.
     */
    @Override
    public void onHide(int stackSize) {
        //clear stored location request when snack is removed from list of snacks
        clearLocationRequestSharedPreferences();
    }
    //endregion

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only indicator '1' starts a request; a missing extra defaults to '-' and is ignored.
        char eventType = intent.getCharExtra("indicator", '-');
        String dispatcher = "";
        if (eventType == '1') {
            dispatcher = intent.getStringExtra("dispatcher");
            onLocationRequest(context, dispatcher);
        }
    }

    /**
     * Method used to handle a request for the user location.
     * @param context Object Context
     * @param dispatcher String dispatcher -> who asked
     */
    public void onLocationRequest(Context context, String dispatcher) {
        // A null context is ignored; otherwise any stored request is cleared before the new one is
        // handled.
        if (context != null) {
            mDispatcher = dispatcher;
            clearLocationRequestSharedPreferences();
            if (!TransUtility.isGpsEnabled(context)) {
                showEnableGpsInfo();
            } else if (TransUtility.isConnectedToInternet(context) || mAllowSendBySMS) {
                // Cancels a notification by its fixed id before the location is requested.
                NotificationUtility.cancel(mMainActivity.get(), 321656);
                mGpsServiceConnection.onGetBinder(new Action1<GPSDataCollectorService.GPSDataServiceBinder>() {
                    @Override
                    public void call(GPSDataCollectorService.GPSDataServiceBinder gpsDataServiceBinder) {
                        // The listener is added before requestLocation so the save callback for
                        // this request cannot be missed.
                        gpsDataServiceBinder.addLocationEvent(SmsReceiveLocationRequestBroadcastReceiver.this);
                        gpsDataServiceBinder.requestLocation();
                    }
                });

            } else {
                // no internet connection
                showNoInternetConnectionInfo();
            }
        }
    }


    /**
     * Repeats the last request after returning from settings. For the GPS code it repeats only if
     * GPS is now on, for the network code only if connected, and for any other code always, e.g.
     * the GPS code with GPS still off does nothing.
     */
    public void restart(int messageID) {
        if (mDispatcher != null) {
            Activity activity = mMainActivity.get();
            if (activity != null) {
                if ((messageID != GPS_SETTINGS_REQUEST_CODE) || (messageID == GPS_SETTINGS_REQUEST_CODE && TransUtility.isGpsEnabled(activity))) {
                    if ((messageID != NETWORK_SETTINGS_REQUEST_CODE)
                            || (messageID == NETWORK_SETTINGS_REQUEST_CODE && TransUtility.isConnectedToInternet(activity))) {
                        onLocationRequest(mMainActivity.get(), mDispatcher);
                    }
                }
            }
        }
    }

    private void showEnableGpsInfo() {

        // The token rides on the snackbar and comes back in onMessageClick to pick the settings
        // screen.
        Bundle token = new Bundle();
        token.putInt(SNACK_TOKEN_PARAM, SNACK_TOKEN_GPS);

        Activity activity = mMainActivity.get();
        if (activity == null) {
            return;
        }
        SnackBar.Builder builder = new SnackBar.Builder(activity);

        String message = activity.getString(R.string.locationRequestEnableGPSText);
        if (mDispatcher != null) {
            // When a dispatcher is known, a different string naming them replaces the generic
            // text.
            message = activity.getString(R.string.locationRequestEnableGPS).replace("#dispatcher#", mDispatcher);
        }
        builder.withMessage(message)
                .withActionMessageId(R.string.locationRequestEnableGPSButtonText)
                .withDuration(SNACK_DURATION)
                .withActionTextColorId(R.color.snackbar_action_text_color)
                .withOnClickListener(this)
                .withToken(token)
                .withSnackBarHeight(150)
                .withVisibilityChangeListener(this)
                .show();
    }


    private void startGpsSettings() {

        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(536870912);
        // Started for a result so the Activity receives GPS_SETTINGS_REQUEST_CODE and can pass it
        // to restart.
        mMainActivity.get().startActivityForResult(intent, GPS_SETTINGS_REQUEST_CODE);
    }

    /**
     * Opens the data roaming settings in a new task; unlike the GPS settings, no result is
     * requested.
     */
    private void startNetworkSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
        mMainActivity.get().startActivity(intent);
    }

    private void showNoInternetConnectionInfo() {
        DialogInterface.OnClickListener PositiveClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startNetworkSettings();
            }
        };
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (mMainActivity != null && mMainActivity.get() != null) {
                    // Setting the flag makes the next onLocationRequest pass the network check,
                    // and the send time is recorded in milliseconds under the SMS time key.
                    mAllowSendBySMS = true;
                    Intent mainIntent = new Intent(mMainActivity.get(), TransMainActivity.class);
                    mainIntent.putExtra("fireAction", 1);
                    mMainActivity.get().startActivity(mainIntent);
                    mMainActivity.get().getSharedPreferences("Td2", Context.MODE_PRIVATE).edit().putLong(Constants.getSharedPreferencesOptionsLastSMSSendTime(), new Date().getTime()).apply();
                }
            }

        };
        if (mMainActivity != null && mMainActivity.get() != null) {

            String message = mMainActivity.get().getString(R.string.locationRequestText);
            // A null dispatcher is replaced by an empty string so the placeholder never remains in
            // the text.
            message = message.replace("#dispatcher#", mDispatcher != null ? mDispatcher : "");
            String title = mMainActivity.get().getString(R.string.locationRequestTitle);
            String positiveButton = mMainActivity.get().getString(R.string.locationRequestEnableNetworkButtonText);
            String negativeButton = mMainActivity.get().getString(R.string.SMSSettingDialogHeader);
            QuestionDialog.showDialog(mMainActivity.get(), title, message,
                    positiveButton,
                    negativeButton, null,
                    PositiveClick,
                    negativeClick);
        }
    }

    @Override
    public void onMessageClick(Parcelable token) {
        // A missing token value defaults to 0, which matches neither constant, so nothing opens.
        int snackToken = ((Bundle) token).getInt(SNACK_TOKEN_PARAM, 0);
        if (snackToken == SNACK_TOKEN_GPS)
            startGpsSettings();
        else if (snackToken == SNACK_TOKEN_INTERNET)
            startNetworkSettings();
    }


    public void register() {
        Activity activity = mMainActivity.get();
        if (activity != null) {
            // Listens only on the local broadcast manager, so broadcasts sent system-wide with
            // this action do not arrive here.
            IntentFilter intentFilter = new IntentFilter("eu.norteTor.sms.SmsService");
            LocalBroadcastManager.getInstance(activity).registerReceiver(this, intentFilter);
            // Binds only when not already bound, so repeated register calls do not bind twice.
            if (!mGpsServiceConnection.isBound()) {
                mGpsServiceConnection.bind(activity);
            }
        }
    }

    public void unregister() {
        Activity activity = mMainActivity.get();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
            mGpsServiceConnection.unbind(activity);
        }
    }
}
