package eu.nortetor.providers;

import android.content.ContentValues;
import android.net.Uri;

import eu.fensatia.provider.TransStatisticsProviderAbstract;

/**
 * The app's statistics provider: the StatsEvents table of the app database (set by
 * NorteTorApplication through setDBHelper), read and cleared by the statistics sync adapter.
 */
public class NorteTorStatisticsProvider extends TransStatisticsProviderAbstract {

    public static final String AUTHORITY = "eu.nortetor.statistics";

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Stored events are never changed, only added and deleted.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
