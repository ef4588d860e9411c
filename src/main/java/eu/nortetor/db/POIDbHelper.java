/*
 * Opens the SQLite database at a fixed path, at version 1, using the generated ORMLite config
 * resource, and hands out a cached DAO for its parking and gas station records. Because the create
 * and upgrade hooks are empty, the helper never builds tables. Queries rely on tables already
 * present in the file at that path, and databaseExists checks that the file is there.
 */
package eu.nortetor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import eu.nortetor.R;
import eu.nortetor.db.model.POI_ParkingsGasStations;
import eu.nortetor.server.Constants;

import java.io.File;
import java.sql.SQLException;

public class POIDbHelper extends OrmLiteSqliteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private Dao<POI_ParkingsGasStations, Integer> POI_ParkingsGasStationsDao = null;

    public POIDbHelper(Context context) {
        super(context, Constants.POI_DATABASE_FULL_PATH
                ,
                null
                ,
                DATABASE_VERSION
                ,
                R.raw.ormlite_config);
    }

    /**
     * Empty on purpose in effect: no tables are created when the file is new.
     */
    @Override
    public void onCreate(SQLiteDatabase arg0, ConnectionSource arg1) {
    }

    /**
     * No migration runs, since the version stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase arg0, ConnectionSource arg1, int arg2, int arg3) {
    }

    public Dao<POI_ParkingsGasStations, Integer> getPOI_ParkingsGasStationsDao() {
        // The DAO is built on first use and reused afterwards. If getDao fails, the error is
        // logged, null is returned, and the next call tries again.
        if (POI_ParkingsGasStationsDao == null) {
            try {
                POI_ParkingsGasStationsDao = getDao(POI_ParkingsGasStations.class);
            } catch (SQLException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
        return POI_ParkingsGasStationsDao;
    }

    public boolean databaseExists() {
        // Checks only that the file exists, not that its tables are present or valid.
        File file = new File(Constants.POI_DATABASE_FULL_PATH);
        return file.exists();
    }

}
