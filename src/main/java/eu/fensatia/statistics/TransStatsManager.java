/*
 * Holds the shared names for the statistics store (its StatsEvents table, columns, event, group
 * and application labels) and schedules a daily sync for one account and authority. One lazily
 * built instance is reached through getInstance. The system runs no periodic sync for an account
 * and authority until start has been called with them.
 */
package eu.fensatia.statistics;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

/**
 * Class to manage the statistics on Client
 */
public class TransStatsManager {
    public static final String STATS_APP_NAME_TRANS_MESSENGER = "TransMessenger";
    public static final String STATS_APP_NAME_TRANS_TRUCKER = "TransTask";

    //Table and columns names
    public static final String STATS_EVENTS_TABLE_NAME = "StatsEvents";
    /**
     * These strings must match the StatsEvents column names, since
     * TransStatsUtility.getEventsToSend looks each one up by name with getColumnIndex on the
     * cursor the provider returns.
     */
    public static final String STATS_EVENTS_COLUMN_ID_EVENT = "idEvent";
    public static final String STATS_EVENTS_COLUMN_EVENT_DATE = "eventDate";
    public static final String STATS_EVENTS_COLUMN_EVENT_GROUP = "eventGroup";
    public static final String STATS_EVENTS_COLUMN_EVENT_NAME = "eventName";
    public static final String STATS_EVENTS_COLUMN_APP_NAME = "applicationName";
    public static final String STATS_EVENTS_COLUMN_APP_VERSION = "applicationVersion";
    public static final String STATS_EVENTS_COLUMN_USER_TRANS_ID = "userTransId";

    //Event name
    public static final String STATS_EVENT_REQUEST_TRANS_USER_DATA = "Request Trans User Data";
    public static final String STATS_EVENT_ORDER_UPDATE = "Order update";
    public static final String STATS_EVENT_TASK_EVENT = "Task Event";
    public static final String STATS_EVENT_REQUEST_TASK_PICTURE = "Request Task Picture";
    public static final String STATS_EVENT_REQUEST_TASK_EVENT_PICTURE = "Request Task Event Picture";
    public static final String STATS_EVENT_DELETE_TASK_PICTURE = "Request Delete Task Picture";
    public static final String STATS_EVENT_DELETE_TASK_EVENT_PICTURE = "Delete Task Event Picture";
    public static final String STATS_EVENT_TASK_CONFIRMATION = "Task";
    public static final String STATS_EVENT_REQUEST_VEHICLE_DATA = "Request Vehicle Data";
    public static final String STATS_EVENT_REQUEST_VEHICLE_PICTURE = "Request Vehicle Picture";
    public static final String STATS_EVENT_TASK_ACCEPTANCE = "Task Acceptance";

    //Event groups names
    public static final String STATS_EVENT_GROUP_USERS_ACTION = "User Action";

    //Event interval synchronization in seconds
    public static final int STATS_SYNCH_INTERVAL = 86400;

    /**
     * Method to set up a new periodic synchronization task between client and the TransServer
     *
     * @param current_account
     * @param content_authority
     */
    public void start(Account current_account, String content_authority) {
        // A null account schedules nothing, and the method returns silently.
        if (current_account != null) {
            ContentResolver.setIsSyncable(current_account, content_authority, 1);
            // This turns on automatic sync for every account on the device, not only the one
            // given.
            ContentResolver.setMasterSyncAutomatically(true);
            ContentResolver.setSyncAutomatically(current_account, content_authority, true);
            // 86400 seconds gives one run a day with empty extras. Calling start again with the
            // same account, authority and extras updates that period instead of adding a second
            // schedule.
            ContentResolver.addPeriodicSync(current_account, content_authority, Bundle.EMPTY, STATS_SYNCH_INTERVAL);
        }
    }

    /**
     * Method to retrieve the instance of the current class
     *
     * @return
     */
    public static TransStatsManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Nested class to generate singleton instance of the current class
     */
    private static class SingletonHolder {
        /**
         * The instance is built when SingletonHolder is first loaded, which is on the first
         * getInstance call. JVM class initialisation makes this a single instance across threads.
         */
        private static final TransStatsManager instance = new TransStatsManager();
    }
}
