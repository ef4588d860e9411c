/*
 * Shows a single app notification when the connection or login state goes bad and stays bad for a
 * minute. changeConnectionStatus records each new status: LOGGED cancels the notification and any
 * pending timer, and other statuses start a timer when no activity is visible. When the timer
 * fires, executeTimer takes the last ConnectionCheck registered for that status and asks its
 * condition whether the problem has cleared. The notification is shown only if the condition
 * fails, the Context is still alive and the status is not NO_CONNECTION. All notices share
 * NOTIFICATION_ID, so a new one replaces the old and discardNotifications removes it.
 */
package eu.fensatia.connection;

import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.fensatia.constants.ConstantsGAStatistics;
import eu.dorrario.Log.TransLogger;
import eu.dorrario.statistics.NorteTorStatistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;
import trans.transauth.R;

public class ConnectionNotification {
    public static final String ACTION_CONNECTION_LOST = "ACTION_CONNECTION_LOST";
    /**
     * Fixed id, so each show call replaces the previous notification and cancel in
     * discardNotifications removes whichever is current.
     */
    public static final int NOTIFICATION_ID = 9072011;
    /**
     * 60 * 1000 ms gives a wait of 60 seconds before a non-LOGGED status is rechecked and shown.
     */
    private static final int NOTIFICATION_DELAY = 60 * 1000;
    /**
     * Read only by changeConnectionStatus: while true, a new non-LOGGED status is stored but no
     * timer starts, and a timer already pending is not cancelled.
     */
    boolean mActivityVisible;
    /**
     * Order matters: executeTimer uses the last entry whose status matches, so a later register
     * call for the same status replaces an earlier one.
     */
    ArrayList<ConnectionCheck> mStatusList = new ArrayList<>();
    /**
     * Held weakly so a pending timer does not keep the Context alive; the timer filter drops its
     * result once the referent has been collected.
     */
    WeakReference<Context> mContext;
    private ConnectionStatus mConnectionStatus;
    private NotificationManager mNotificationManager;
    private final AccountManager mAccountManager;
    private int mNotificationIcon;
    /**
     * Holds at most one pending timer, because executeTimer and discardNotifications clear it
     * before adding or after cancelling.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    public ConnectionNotification(Context context, NotificationManager notificationManager, AccountManager accountManager, int notificationIconResId) {
        mContext = new WeakReference<>(context);
        mNotificationManager = notificationManager;
        mAccountManager = accountManager;
        mNotificationIcon = notificationIconResId;
    }

    public ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    public void changeConnectionStatus(ConnectionStatus status) {
        // Repeating the current status does nothing, and nothing changes at all while the account
        // manager has no account of the type "eu.trans.old".
        if (status != mConnectionStatus && mAccountManager.getAccountsByType("eu.trans.old").length > 0) {
            mConnectionStatus = status;
            if (status == ConnectionStatus.LOGGED) {
                // Returning to LOGGED cancels both the visible notification and any timer still
                // waiting to show one.
                discardNotifications();
            } else if (!mActivityVisible) {
                // For example, LOGOUT arriving while no activity is visible schedules a check that
                // can show the logout notice 60 seconds later.
                executeTimer(status);
            }
        }
    }

    public void setActivityVisible(boolean visible) {
        mActivityVisible = visible;
    }

    public void discardNotifications() {
        mNotificationManager.cancel(NOTIFICATION_ID);
        // Clearing unsubscribes the pending timer, so a delayed show cannot fire after this call.
        compositeSubscription.clear();
    }

    private Notification show(final Context context, final ConnectionStatus reason) {
        return show(context, reason, mNotificationIcon);
    }

    /**
     * Can be called without an instance; it builds and posts the notification at once, with no
     * delay and no condition check.
     */
    public static Notification show(final Context context, final ConnectionStatus reason, int iconResId) {
        String text;
        // The tap target is this app's own launch intent, so opening the notification starts the
        // app's launcher activity.
        Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String title = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        switch (reason) {
            case LOGOUT:
                text = context.getString(R.string.ta_loggedOutInformation);
                // Only LOGOUT hands the intent to AuthConstants.applyLoginAndPassword together
                // with the account manager before it is wrapped.
                AuthConstants.applyLoginAndPassword(resultIntent, AccountManager.get(context));
                break;
            case DISCONNECT_REQUEST:
                text = context.getString(R.string.ta_disconnectRequestInformation);
                break;
            case NO_CONNECTION:
                text = context.getString(R.string.ta_noConnectionInformation);
                break;
            case MAINTENANCE:
                text = context.getString(R.string.ta_maintenanceInformation);
                break;
            // LOGGED has no case of its own and falls here, getting the same maintenance text as
            // MAINTENANCE.
            default:
                text = context.getString(R.string.ta_maintenanceInformation);
                break;
        }
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The reason is stored as its ordinal, so reordering ConnectionStatus changes what a
        // receiver of an existing intent reads back.
        resultIntent.putExtra(ACTION_CONNECTION_LOST, reason.ordinal());
        resultIntent.setAction(ACTION_CONNECTION_LOST);

        Random generator = new Random();
        // A random request code keeps this PendingIntent apart from ones created earlier, so their
        // extras are not reused.
        int requestID = generator.nextInt();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(iconResId)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
        Notification notification = mBuilder.build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Posts through NotificationManagerCompat rather than the injected manager, but under the
        // same id that discardNotifications cancels.
        notificationManager.notify(NOTIFICATION_ID, notification);
        // The analytics event is always labelled as a logout notification, whatever the reason
        // passed in.
        NorteTorStatistics.addGoogleEvent("PopUp", ConstantsGAStatistics.LOGOUT_NOTIFICATION_APPEARED, ConstantsGAStatistics.LOGOUT_NOTIFICATION_APPEARED, 0);
        return notification;
    }

    public void register(final ConnectionCheck reason) {
        mStatusList.add(reason);
    }

    /**
     * Restarts the one-minute wait on each call, so only the most recent non-LOGGED status can
     * lead to a notification.
     */
    private void executeTimer(final ConnectionStatus status) {
        compositeSubscription.clear();
        Subscription subscription = Observable.just(status)
                .delay(NOTIFICATION_DELAY, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<ConnectionStatus, Observable<ConnectionStatus>>() {
                    @Override
                    public Observable<ConnectionStatus> call(final ConnectionStatus connectionStatus) {
                        // Matching stops at the last check registered for the delayed status; if
                        // none matches, last() signals an error, which goes to the error handler
                        // and not to show.
                        return Observable.from(mStatusList)
                                .filter(new Func1<ConnectionCheck, Boolean>() {
                                    @Override
                                    public Boolean call(ConnectionCheck connectionCheck) {
                                        return connectionCheck.mStatus == connectionStatus;
                                    }
                                })
                                .last()
                                .filter(new Func1<ConnectionCheck, Boolean>() {
                                    @Override
                                    public Boolean call(ConnectionCheck connectionCheck) {
                                        // A condition that now returns true means the problem has
                                        // cleared, so nothing is emitted and no notification
                                        // appears.
                                        return !connectionCheck.mCondition.check();
                                    }
                                })
                                .map(new Func1<ConnectionCheck, ConnectionStatus>() {
                                    @Override
                                    public ConnectionStatus call(ConnectionCheck connectionCheck) {
                                        return connectionCheck.mStatus;
                                    }
                                });
                    }
                })
                .filter(new Func1<ConnectionStatus, Boolean>() {
                    @Override
                    public Boolean call(ConnectionStatus connectionStatus) {
                        // NO_CONNECTION never produces a notification here, and neither does any
                        // status once the Context has been collected.
                        return (mContext.get() != null && connectionStatus != ConnectionStatus.NO_CONNECTION);
                    }
                })
                .take(1)
                .subscribe(new Action1<ConnectionStatus>() {
                    @Override
                    public void call(ConnectionStatus connectionStatus) {
                        // The Context is read again here; it can still be collected between the
                        // filter above and this call.
                        ConnectionNotification.this.show(mContext.get(), connectionStatus);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TransLogger.getLogger().e(throwable);
                        // Timer failures, such as no registered check for the status, are logged
                        // and reported to Crashlytics rather than thrown.
                        Crashlytics.logException(throwable);
                    }
                });
        // Stored so a later executeTimer or discardNotifications call can cancel this wait.
        compositeSubscription.add(subscription);
    }

    /**
     * Order is part of the notification intent contract because show sends reason.ordinal() as an
     * extra.
     */
    public enum ConnectionStatus {
        LOGGED,
        LOGOUT,
        DISCONNECT_REQUEST,
        NO_CONNECTION,
        MAINTENANCE
    }

    public interface ICheckCondition {
        boolean check();
    }

    /**
     * Pairs a status with the condition checked 60 seconds after that status arrives; the status
     * is also what gets passed to show.
     */
    public static class ConnectionCheck {
        ConnectionStatus mStatus;
        ICheckCondition mCondition;

        public ConnectionCheck(ConnectionStatus status, ICheckCondition condition) {
            mStatus = status;
            mCondition = condition;
        }
    }
}
