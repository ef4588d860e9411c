/*
 * Runs one sync command for each queued intent on the IntentService worker thread. start()
 * broadcasts to SynchReceiver, which starts this service under a wake lock. Both onStartCommand
 * and onHandleIntent call initializeData, which lazily sets up RestRequest and the
 * SynchTypeFactory and keeps the first intent. onHandleIntent picks the sync type, shows a
 * notification for GCM-triggered work, clears the request cache and executes the factory's
 * command. onDestroy removes that notification and completes the stored wakeful intent.
 */
package eu.nortetor.synch;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import eu.jalrefen.rest.RestRequest;
import eu.nortetor.R;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.server.Constants;

public class SynchService extends IntentService {

    /**
     * Each type has a fixed number from 1 to 26 so it can be recovered from an int.
     */
    public enum SynchType {
        IMMEDIATE(1),
        NORMAL(2),
        CUSTOM(3),
        VEHICLE_UPDATE(4),
        VEHICLE_DELETE(5),
        OFFICE_VEHICLES(6),
        ORDER_LIST(7),
        ORDER_CONFIRMATION(8),
        ORDER_DELETE(9),
        USER_DATA(10),
        TASK_EVENT(11),
        DICTIONARIES(12),
        DICTIONARY_LOAD_TYPES(13),
        DICTIONARY_ADRS(14),
        DICTIONARY_VEHICLE_BODIES(15),
        DICTIONARY_REQUIREMENTS(16),
        DICTIONARY_PACKAGE(17),
        POI_UNZIP(18),
        INTENT_FREAGMENT_CHANGE(19),
        USER_STATISTICS(20),
        DATASYNC(21),
        ORDER_UPDATE(22),
        TASK_ACCEPTANCE(23),
        FIRST_LOGIN(24),
        VEHICLE_CHANGE(25),
        LOCATIONS(26);
        private final int value;

        private SynchType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over all values: GetValue(8) returns ORDER_CONFIRMATION, GetValue(27)
         * returns null.
         */
        public static SynchType GetValue(int _id){
            for(SynchType res : values()){
                if(res.getValue() == _id) return res;
            }
            return null;
        }
    };

    public enum SynchRequestType{
        REDUCE,
        INCREASE
    }

    public static final String SERVICE_NAME = "eu.nortetor.synch.SynchService";
    public static final String BROADCAST_SYNCH_RESPONSE = "eu.nortetor.synch.response";
    public static final String BROADCAST_SYNCH_INFO = "eu.nortetor.synch.info";
    public static final String SYNCH_REQUESTS_NAME = "eu.nortetor.synch.SynchService.Requests";
    public static final String PARAM_SYNCH_TYPE = "synchType";
    public static final String SYNCH_REQUESTS_PARAM = "type";
    public static final String PARAM_DATA_TRANS_USER_ID = "idTransUser";
    public static final String PARAM_DATA_TRANS_USER_NAME = "transUserName";
    public static final String PARAM_DATA_ORDER_ID = "idOrder";
    public static final String PARAM_DATA_SYNCH_ID = "idDataSynch";
    public static final String PARAM_DATA_GCM = "gcm";
    public static final String PARAM_DATA_RELEASE_LOCK = "powerManager";

    private static final String TAG = "SynchService";
    /**
     * Kept across intents: an intent without a synchType extra reuses the last type set, or NORMAL
     * if none was ever set.
     */
    private SynchType synchType = SynchType.NORMAL;
    SynchTypeFactory mSyncTypeFactory;
    boolean queueInitialized = false;
    /**
     * Only the first intent seen is stored; onDestroy completes its wake lock.
     */
    Intent mIntent;


    public static void start(Context context, SynchType synchType)
    {
        start(context, synchType, null);
    }

    public static void start(Context context, SynchType synchType, Bundle parameters)
    {
        // Addressed with SynchReceiver's action so the start passes through the wakeful receiver
        // instead of starting the service directly.
        SynchIntentBuilder i = Constants.getIntentBuilder(context)
                                        .setAction(SynchReceiver.RECEIVER_NAME);
        if(parameters != null)
        {
            i.getIntent().putExtras(parameters);
        }
        i.setType(synchType);
        i.sendBroadcast();
    }


    public SynchService() {
        super(SERVICE_NAME);
    }

    /**
     * Each step runs only when its target is still null, so calling this from both onStartCommand
     * and onHandleIntent is harmless.
     */
    private void initializeData(Intent intent)
    {
        if(RestRequest.getInstance() == null) {
            RestRequest.init(this);
            queueInitialized = true;
        }
        if(mSyncTypeFactory == null) {
            // The factory is bound to the user current at first creation and is not rebuilt for
            // later intents.
            mSyncTypeFactory = new SynchTypeFactory(this, Constants.getInstance().getCurrnetUser());
        }

        if(mIntent == null){
            mIntent = intent;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread when the intent arrives, before it is queued for onHandleIntent.
        initializeData(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        initializeData(intent);

        // A null intent skips all work, including the command.
        if(intent != null) {
            Bundle parameters = intent.getExtras();
            if (parameters != null) {
                if (parameters.containsKey(PARAM_SYNCH_TYPE)) {
                    this.synchType = (SynchType) parameters.getSerializable(PARAM_SYNCH_TYPE);
                }

                // Only GCM-triggered requests show the user a notification, which opens
                // TransMainActivity with its parent stack.
                if (parameters.containsKey(PARAM_DATA_GCM)){

                    NotificationManager mNotificationManager;

                    mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    Intent resultIntent = new Intent(this, TransMainActivity.class);
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                    stackBuilder.addParentStack(TransMainActivity.class);
                    stackBuilder.addNextIntent(resultIntent);

                    PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, 0);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(this)
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setContentTitle(getString(R.string.notificationMessageTitle))
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(getString(R.string.notificationMessageSyncRequest)))
                                    .setContentText(getString(R.string.notificationMessageSyncRequest));

                    mBuilder.setContentIntent(resultPendingIntent);
                    // Must match the id cancelled in onDestroy, or the notification would stay
                    // after sync ends.
                    int mNotificationId = 123;

                    mNotificationManager.notify(mNotificationId, mBuilder.build());
                }
            }

            try {
                // Cleared before every command so responses are not served from earlier cached
                // results.
                RestRequest.getInstance().getQueue().getCache().clear();

                ISynchType synchCommand = mSyncTypeFactory.getSynchType(this.synchType, parameters);
                synchCommand.execute();
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                ex.printStackTrace();
            }
        }
    }
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            int mNotificationId = 123;
            // Cancelling an id with no posted notification has no effect, so this runs for non-GCM
            // syncs too.
            mNotificationManager.cancel(mNotificationId);
            if(mIntent != null){
                // Releases the wake lock taken by SynchReceiver's startWakefulService for that
                // intent.
                SynchReceiver.completeWakefulIntent(mIntent);
            }
            super.onDestroy();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }
}
