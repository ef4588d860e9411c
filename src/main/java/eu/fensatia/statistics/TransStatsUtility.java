package eu.fensatia.statistics;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import eu.sytanor.services.drive.objects.EventsStatistics;
import eu.sytanor.services.drive.objects.UserStatistics;
import eu.fensatia.AuthConstants;
import eu.fensatia.provider.TransStatisticsProviderAbstract;
import eu.dorrario.Log.TransLogger;

public class TransStatsUtility {
    private TransStatsUtility() {
    }

    /**
     * Method to build the events statistics to send to the server
     *
     * @param cursor the cursor that contains the list of events registered
     * @param ctx
     * @return
     */
    public static EventsStatistics getEventsToSend(Cursor cursor, Context ctx) {
        EventsStatistics stats = new EventsStatistics(null);
        // Reads from the cursor's current position to the end. An empty cursor yields a result
        // with no events.
        while (cursor.moveToNext()) {
            // The version comes from the installed package, not the stored applicationVersion
            // column. Every event is therefore sent with the current version.
            stats.addNewEvent(cursor.getString(cursor.getColumnIndex(TransStatsManager.STATS_EVENTS_COLUMN_APP_NAME)),
                    getAppVersion(ctx),
                    cursor.getString(cursor.getColumnIndex(TransStatsManager.STATS_EVENTS_COLUMN_EVENT_DATE)),
                    cursor.getString(cursor.getColumnIndex(TransStatsManager.STATS_EVENTS_COLUMN_EVENT_GROUP)),
                    cursor.getString(cursor.getColumnIndex(TransStatsManager.STATS_EVENTS_COLUMN_EVENT_NAME)),
                    cursor.getString(cursor.getColumnIndex(TransStatsManager.STATS_EVENTS_COLUMN_USER_TRANS_ID))
            );
        }
        return stats;
    }

    /**
     * Method to create an User Statistics object with data
     *
     * @param ctx    the application context
     * @param client the client content provider
     * @return the user statistics object with data
     * @throws NullPointerException
     */
    public static UserStatistics getUserStatistics(Context ctx, TransStatisticsProviderAbstract client) throws NullPointerException {
        // With no current account this throws NullPointerException, as the signature declares.
        // sendUserStatsData catches it.
        AccountManager accountManager = AccountManager.get(ctx);
        Account account = AuthConstants.getCurrentAccount(accountManager);
        if (account == null)
            throw new NullPointerException("Current account is null");

        // The account name is sent as the user id.
        String userTransId = account.name;
        return new UserStatistics(
                getAndroidVersion(),
                getAppVersion(ctx),
                TransStatisticsProviderAbstract.getAppName(),
                getPhoneModel(),
                userTransId
        );
    }

    /**
     * Method to read the current application version
     *
     * @param ctx
     * @return the application version name
     */
    public static String getAppVersion(Context ctx) {
        // Stays null if the package lookup fails, and null is returned.
        String version = null;
        try {
            String packageName = ctx.getPackageName();
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            TransLogger.getLogger().e(ex);
        }
        return version;
    }

    /**
     * Method to get the current phone model
     *
     * @return
     */
    public static String getPhoneModel() {
        // Manufacturer and model joined by a space, e.g. "Acme" and "X1" give "Acme X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Method to get the current android version
     *
     * @return
     */
    public static String getAndroidVersion() {
        // The API level as text, e.g. 28 becomes "28", not a release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
