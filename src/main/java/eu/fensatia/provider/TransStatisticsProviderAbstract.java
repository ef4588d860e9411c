package eu.fensatia.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Abstract Content provider for the statistics database
 */
public abstract class TransStatisticsProviderAbstract extends ContentProvider {
    /**
     * Match code for the "statsEvents" path. Any other URI leaves query returning null.
     */
    public static final int STATSEVENTS = 103;

    // The incoming URI matches the STATSEVENTS URI pattern
    protected static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These are static, so all provider instances and callers share one helper. Until setDBHelper
     * is called, query returns null, insert does nothing and delete returns 0.
     */
    protected static DatabaseHelper mHelper;
    protected static String mClientId;
    protected static String mAppName;

    public TransStatisticsProviderAbstract() {
        super();
        // getAuthority is abstract and called from this constructor. Subclasses must return it
        // without relying on their own fields, which are not yet initialised at this point.
        mUriMatcher.addURI(getAuthority(), "statsEvents", STATSEVENTS);
    }

    /**
     * Method to get from local database statsEvents
     * @param uri
     * @param projection
     * @param selection
     * @param selectionArgs
     * @param sortOrder
     * @return
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        // An unmatched URI skips every case and returns a null cursor.
        switch (mUriMatcher.match(uri)) {
            case STATSEVENTS:
                if (mHelper != null) {
                    SQLiteDatabase db = mHelper.getReadableDatabase();
                    if (db != null) {
                        //TODO check other queries
                        cursor = db.rawQuery("SELECT * FROM StatsEvents", null);
                    }
                }
                break;
        }
        return cursor;
    }

    /**
     * Insert a eventStats in database
     * @param uri
     * @param values
     * @return
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (mHelper != null) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            if (db != null)
                db.insert("StatsEvents", null, values);
        }
        // Always returns null, even after a successful insert.
        return null;
    }

    /**
     * Delete the statistics from database
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int numberOfDeletedRecords = 0;
        if (mHelper != null) {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            // A null selection removes every row in StatsEvents.
            if (db != null)
                numberOfDeletedRecords = db.delete("StatsEvents", selection, selectionArgs);
        }
        return numberOfDeletedRecords;
    }

    public interface DatabaseHelper {
        SQLiteDatabase getReadableDatabase();

        SQLiteDatabase getWriteableDatabase();
    }

    public static void setDBHelper(DatabaseHelper dbHelper) {
        TransStatisticsProviderAbstract.mHelper = dbHelper;
    }

    public static void setClientId(String id) {
        TransStatisticsProviderAbstract.mClientId = id;
    }

    public static String getClientId() {
        return mClientId;
    }

    public static void setAppName(String id) {
        TransStatisticsProviderAbstract.mAppName = id;
    }

    public static String getAppName() {
        return mAppName;
    }

    public abstract String getAuthority();
}
