/*
 * Runs one-time data migrations when the app's version number rises, keeping the last migrated
 * version as an int in the private "Td2" preferences. A caller creates a subclass and calls init,
 * which compares the stored value with the subclass's current version. If the stored value is
 * lower, init runs onUpgradeVersion and then stores the new number. AppVersioning is the concrete
 * subclass, at version 1.
 */
package eu.nortetor.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.UpdateBuilder;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.poi.POIUtility;

public abstract class AppVersionInfo {
	private static final String TAG = "AppVersion";
	private Context mContext;
	private int mCurrentVersion;
	private static final String APP_VERSION_KEY = "appversion";

	public AppVersionInfo(Context context, int currentVersion) {
		mContext = context;
		mCurrentVersion = currentVersion;
	}

	public void init() {
		UpgradeVersion();
	}

	private void set(int ver) {
		SharedPreferences prefs = mContext.getSharedPreferences("Td2",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(APP_VERSION_KEY, ver);
		editor.commit();
	}

	public int get() {
		SharedPreferences prefs = mContext.getSharedPreferences("Td2",Context.MODE_PRIVATE);
		// A missing key reads as 0, so a first install or a data wipe is treated as version 0 and
		// runs the upgrades from there.
		return prefs.getInt(APP_VERSION_KEY, 0);
	}

	private void UpgradeVersion() {
		try {
			int oldVersion = get();
			if (oldVersion < mCurrentVersion) {
				// The version is stored only after onUpgradeVersion returns normally. If it
				// throws, the exception is logged and the old value stays, so the same upgrade is
				// tried again on the next init.
				onUpgradeVersion(mContext, oldVersion, mCurrentVersion);
				set(mCurrentVersion);
			}

		} catch (Exception e) {
				Crashlytics.logException(e);
			Log.e(TAG, "UpgradeVersionError");
			e.printStackTrace();
		}
	}

	protected abstract void onUpgradeVersion(Context context, int oldVersion, int newVersion)
			throws Exception;

	public static final class AppVersioning extends AppVersionInfo {

		private AppVersioning(Context context) {
			super(context, 1);
		}

		public static AppVersioning newInstance(Context context) {
			return new AppVersioning(context);
		}

		@Override
		protected void onUpgradeVersion(Context context, int oldVersion, int newVersion) throws Exception {
			if (newVersion >= 1) {
				// Example: stored 0 and current 1 run this block once and store 1; later runs see
				// 1 < 1 as false and skip the upgrade.
				if (oldVersion < 1) {
					// usuwanie bazy POI, jesli nie jest w trakcie aktualizacji i
					// jest niepoprawna
					if (!POIUtility.getInstance().isUpdateInProgress()
							&& !POIUtility.isPOIDatabaseCorrect())
							POIUtility.getInstance().deletePOIDatabase();
					// kasowanie linków galerii 
					UpdateBuilder<Picture, Integer> ub = DatabaseManager
							.getInstance().getDBNorteTorHelper().getPictureDao().updateBuilder();
					ub.updateColumnValue("url", null);
					int updateCount = ub.update();
					Log.d(TAG, "Clear Pictures url: " + updateCount
							+ " pictures updated");

				}
			}
		}
	}
}
