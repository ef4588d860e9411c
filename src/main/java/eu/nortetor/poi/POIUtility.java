/*
 * Tracks the state of the on-device POI database and drives its upgrade. A lazily created
 * singleton holds the update-in-progress flag, the last download id and two listener lists.
 * POIUpgradeBuilder checks storage and then marks the update as started. With no database file it
 * downloads at once; otherwise, at most once per day, it asks the server for the remote creation
 * time and downloads only when that is newer, first moving the current file aside. Failure and
 * up-to-date paths call setUpdateFinish, which clears the flag, restores or drops the backup and
 * notifies listeners. Dates persist as milliseconds in a private preferences file.
 */
package eu.nortetor.poi;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;

import eu.dorrario.library.StorageHelper;
import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.rest.request.POIServerRequest;
import eu.nortetor.server.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * Class contains methods for handling POI's, POI database
 * 
 */
public class POIUtility {

	/**
	 * Created on first getInstance call and kept for the process lifetime.
	 */
	private static POIUtility instance = null;
	/**
	 * Set by setUpdateStart and cleared by setUpdateFinish; upgrade reads it to refuse a second
	 * run while one is active.
	 */
	private Boolean mUpdateInProgress = false;
	/**
	 * Written only by downloadPOI, and only after FileDownloadManager accepts the request, so it
	 * keeps the previous id when a download is refused.
	 */
	private long mRequestId;
	private boolean onStartDownloaded = false;

	/**
	 * Registration does not reject duplicates, so a listener added twice is notified twice;
	 * unregister removes one occurrence per call.
	 */
	private final List<IOnUpgradeFinished> mOnUpgradeFinishedCallbacks = new ArrayList<IOnUpgradeFinished>();
	/**
	 * Unlike the finished list, duplicates are rejected here, so each listener is notified at most
	 * once per start.
	 */
	private final List<IOnUpgradeStarted> mOnUpgradeStartedCallbacks = new ArrayList<IOnUpgradeStarted>();
	
	/**
	 * The numbers are compared with stored POI type codes, e.g. a stored type of 1 matches
	 * GAS_STATIONS; the values are not contiguous (0, 1, 2, 100, 101).
	 */
	public enum POI_TYPES {
		ALL(0),
		
		GAS_STATIONS(1),
		CAR_PARKS(2),
		
		LOAD(100),
		UNLOAD(101);
		
		private final int value;

		POI_TYPES(int value) {
			this.value = value;
		}

		/**
		 * @return numeric value of the POI type
		 */
		public int getValue() {
			return value;
		}
	};
	
	private POIUtility(){};
	
	/**
	 * This one is used as a singleton instantiator
	 */
	public static POIUtility getInstance() {
		// The outer check skips locking once the instance exists; the inner one stops two threads
		// that both passed the outer check from creating two instances.
		if (instance == null) {
			synchronized (POIUtility.class) {
				if (instance == null) {
					instance = new POIUtility();
				}
			}
		}
		return instance;
	}

	public boolean isOnStartDownloaded() {
		return onStartDownloaded;
	}

	public void setOnStartDownloaded(boolean onStartDownloaded) {
		this.onStartDownloaded = onStartDownloaded;
	}

	public synchronized void registerOnUpgradeFinishedCallback(IOnUpgradeFinished callback){
		if(callback != null)
			mOnUpgradeFinishedCallbacks.add(callback);
	}
	
	public synchronized void unregisterOnUpgradeFinishedCallback(IOnUpgradeFinished callback){
		if(callback != null && mOnUpgradeFinishedCallbacks.contains(callback))
			mOnUpgradeFinishedCallbacks.remove(callback);
	}
	
	public synchronized void registerOnUpgradeStartedCallback(IOnUpgradeStarted callback){
		if(callback != null && !mOnUpgradeStartedCallbacks.contains(callback))
			mOnUpgradeStartedCallbacks.add(callback);
	}
	
	public synchronized void unregisterOnUpgradeStartedCallback(IOnUpgradeStarted callback){
		if(callback != null && mOnUpgradeStartedCallbacks.contains(callback))
			mOnUpgradeStartedCallbacks.remove(callback);
	}
	
	private void setRequestId(long id) { this.mRequestId = id; }
	public long getRequestId() { return this.mRequestId; }



	public static POIUpgradeBuilder upgradeBuilder(Context context){
		return new POIUpgradeBuilder(context);
	}
	
	/**
	 * Generate POI preferences prefix for keys generation
	 * 
	 * */
	public static String generatePreferencesKey(MapViewFragment.MapStartMode mode,
			Constants.sharedPreferencesPoiFilters pref) {
		// Joins the two enum constant names with a dash, so mode A and filter B give the key
		// "A-B".
		return mode.name() + "-" + pref.name();
	}
	
	public synchronized Boolean isUpdateInProgress(){
		return mUpdateInProgress;
	}
	
	/**
	 * Method used to notify, that update of POI DB started.
	 * */
	private synchronized void setUpdateStart(){
		// Listeners run on the caller's thread while the singleton's lock is held.
		mUpdateInProgress = true;
		//Notify start update
		for(IOnUpgradeStarted callback : mOnUpgradeStartedCallbacks)
			callback.onUpgradeStarted();
	}
	
	/**
	 * Method used to notify, that POI DB is already updated
	 * */
	public synchronized void setUpdateFinish(){
		mUpdateInProgress = false;
		// The backup is handled before listeners run, so they see either the new database or the
		// restored old one in place.
		restorePOIDatabase();
		
		//Notify finish update
		for(IOnUpgradeFinished callback : mOnUpgradeFinishedCallbacks)
			callback.onUpgradeFinished();
	}
	
	/**
	 * Check if POI data are already installed
	 * 
	 * */
	public synchronized static Boolean isPOIDBInstalled() {
		Boolean result = false;
		String filePath = Constants.POI_DATABASE_FULL_PATH;
		File file = new File(filePath);
		// new File never returns null, so only existence decides the result.
		if (file != null && file.exists()) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Method used to set last update date of POI DB to current date
	 * */
	public synchronized void setLastPOI_DB_UpdateDateToCurrent(){
		Date date = new Date();
		long millis = date.getTime();
		// The same "Td2" preferences file is read by the getters below; the key comes from
		// Constants.
		SharedPreferences sharedPrefs = NorteTorApplication.getContext()
				.getSharedPreferences("Td2",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sharedPrefs.edit();
		spe.putLong(Constants
				.getSharedPreferencesOptionsPOIDbLastUpdateDate(), millis);
		// commit writes synchronously, so the stored date is in place before the method returns.
		spe.commit();
	}
	
	/**
	 * Method used to get last date, when POI DB was updated
	 * */
	public synchronized Date getLastPOI_DB_UpdateDate(){
		SharedPreferences sharedPrefs = NorteTorApplication.getContext()
				.getSharedPreferences("Td2",
				Context.MODE_PRIVATE);
		long tmpLongms = sharedPrefs
				.getLong(Constants
						.getSharedPreferencesOptionsPOIDbLastUpdateDate(), 0);
		Date result;		
		// A stored 0 means never recorded; the current time is then used, making the database look
		// as if it had just been checked.
		if (tmpLongms != 0) {
			result = new Date(tmpLongms);
		}else{
			Calendar cal = Calendar.getInstance();
			result = new Date(cal.getTimeInMillis());
		}
		return result;
	}
	
	/**
	 * Method used to set creation date of the POI DB
	 * */
	public synchronized void setPOI_DB_CreationDate(Date date){
		long millis = date.getTime();
		SharedPreferences sharedPrefs = NorteTorApplication.getContext()
				.getSharedPreferences("Td2",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor spe = sharedPrefs.edit();
		spe.putLong(Constants
				.getSharedPreferencesOptionsPOIDbCreationDate(), millis);
		spe.commit();
	}
	
	/**
	 * Method used to get last date, when POI DB was created
	 * */
	public synchronized Date getPOI_DB_CreationDate(){
		SharedPreferences sharedPrefs = NorteTorApplication.getContext()
				.getSharedPreferences("Td2",
				Context.MODE_PRIVATE);
		long tmpLongms = sharedPrefs
				.getLong(Constants
						.getSharedPreferencesOptionsPOIDbCreationDate(), 0);
		Date result;		
		// Without a stored creation date, the local database counts as 360 days old, so any remote
		// creation date within that window is newer and onResponse starts a download.
		if (tmpLongms != 0) {
			result = new Date(tmpLongms);
		}else{
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_MONTH,-360);
			result = new Date(cal.getTimeInMillis());
		}
		return result;
	}
	
	/**
	 * Method used to delete POI database
	 * */
	public synchronized boolean deletePOIDatabase(){
		File file = new File(Constants.POI_DATABASE_FULL_PATH);
		// Returns false when the file is absent or cannot be deleted.
		return file.delete();
	}

	/**
	 * Moves the current POI database aside until its replacement is installed
	 * */
	private synchronized boolean backupPOIDatabase(){
		File file = new File(Constants.POI_DATABASE_FULL_PATH);
		// Renames the database to the same path plus ".bak"; the result is false if the rename
		// fails, and onResponse ignores it.
		return file.renameTo(new File(Constants.POI_DATABASE_FULL_PATH + ".bak"));
	}

	/**
	 * Puts the previous POI database back when no replacement was installed, else drops it
	 * */
	private synchronized void restorePOIDatabase(){
		File backup = new File(Constants.POI_DATABASE_FULL_PATH + ".bak");
		File file = new File(Constants.POI_DATABASE_FULL_PATH);
		// If the download installed no new file, the backup is put back; otherwise, or when no
		// backup exists, delete runs and simply returns false if there is nothing to remove.
		if(backup.exists() && !file.exists())
			backup.renameTo(file);
		else
			backup.delete();
	}
	
	public synchronized static  boolean isPOIDatabaseCorrect(){
		boolean result = true;
		
		//If isn't downloaded, we cannot check bounding boxes
		if(!isPOIDBInstalled())
			return result;
		
		// Delegates to the database layer; a database that is not installed counts as correct.
		result = DatabaseManager.getInstance().getDBPOI().isPOIDatabaseCorrect();
		return result;
	}

	/**
	 * @param pLatitude  the latitude of the center point
	 * @param pLongitude the longitude of the center point
	 * @param pDistanceInMeters  the distance from the point to all sides
	 * @return the search square as a RectF (left/right = longitude, top/bottom = latitude)
	 * 
	 * Convert latitude, longitude and distance to bounding box lat long coordinates
	 */
	public static RectF getBoundingBox(final double pLatitude, final double pLongitude, final int pDistanceInMeters)
	{
		// get the 4 coords and the center lat/long
		RectF result = new RectF();

		// Kilometres per degree of longitude shrink with cos(latitude); at ±90° the cosine is near
		// zero, so deltaLong becomes very large.
		double degLongKm = 110.572833 * Math.cos(Math.toRadians(pLatitude));
		// Example for 1000 m at latitude 60°: deltaLat = 1 / 110.574235 ≈ 0.00904°, degLongKm ≈
		// 55.29 and deltaLong ≈ 0.01809°.
		double deltaLat = pDistanceInMeters / 1000.0 / 110.574235;
		double deltaLong = pDistanceInMeters / 1000.0 / degLongKm;

		double minLat = pLatitude - deltaLat;
		double minLong = pLongitude - deltaLong;
		double maxLat = pLatitude + deltaLat;
		double maxLong = pLongitude + deltaLong;

		// Latitude grows northward, so top holds the larger latitude and top > bottom, the reverse
		// of screen coordinates.
		result.left = (float) minLong;
		result.top = (float) maxLat;
		result.right = (float) maxLong;
		result.bottom = (float) minLat;

		return result;
	}

	public static Bitmap viewToBitmap(Context context, View view){

		// Re-measures and lays out the view at its current measured size so the drawing cache has
		// dimensions to render.
		view.measure(View.MeasureSpec.getSize(view.getMeasuredWidth()), View.MeasureSpec.getSize(view.getMeasuredHeight()));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.setDrawingCacheEnabled(true);

		// The cache is copied into a new bitmap so the image stays valid after the cache is
		// disabled below.
		android.graphics.Bitmap returnedBitmap = android.graphics.Bitmap.createBitmap(view.getDrawingCache());
		Drawable d= new BitmapDrawable(context.getResources(),returnedBitmap);

		view.setDrawingCacheEnabled(false);

        // Wrapped as a BitmapDrawable because mapsforge converts drawables into its own Bitmap
        // type.
        return AndroidGraphicFactory.convertToBitmap(d);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View v, Drawable back){
		// setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			v.setBackground(back);
		} else {
			v.setBackgroundDrawable(back);
		}

	}

	public interface IOnUpgradeFinished {
		void onUpgradeFinished();
	}
	
	public interface IOnUpgradeStarted {
		void onUpgradeStarted();
	}
	
	/**
	 * Builder for upgrading POI database
	 * 
	 * */
	public static class POIUpgradeBuilder implements TransBaseRequest.TransListener<POIServerRequest.POIDBCheckResponse> {
		Context mContext;
		IDownloadFailed mFailCallback;
		IDownloadSuccess mSuccessCallback;
		IDownloadProgress mProgressCallback;
		IOnUnzipError mUnzipErrorCallback;
		IOnUnzipSuccess mUnzipSuccessCallback;
		IOnUnzipStart mUnzipStartCallback;

		/**
		 * Quiet mode suppresses toasts and dialogs and also skips the storage checks in upgrade.
		 */
		boolean mQuietDownload = false;
		DownloadManagerRequest.PoiZip mUpgradeRequest;

		public POIUpgradeBuilder(Context context){
			this.mContext = context;
		}

		public POIUpgradeBuilder setQuietDownload(boolean quietDownload){
			this.mQuietDownload = quietDownload;
			return this;
		}

		public POIUpgradeBuilder setFailDownloadCallback(IDownloadFailed callback){
			this.mFailCallback = callback;
			return this;
		}

		public POIUpgradeBuilder setSuccessDownloadCallback(IDownloadSuccess callback){
			this.mSuccessCallback = callback;
			return this;
		}

		public POIUpgradeBuilder setProgressDownloadCallback(IDownloadProgress callback){
			this.mProgressCallback = callback;
			return this;
		}

		public POIUpgradeBuilder setUnzipSuccessCallback(IOnUnzipSuccess callback){
			this.mUnzipSuccessCallback = callback;
			return this;
		}

		public POIUpgradeBuilder setUnzipErrorCallback(IOnUnzipError callback){
			this.mUnzipErrorCallback = callback;
			return this;
		}

		public POIUpgradeBuilder setUnzipStartCallback(IOnUnzipStart callback){
			this.mUnzipStartCallback = callback;
			return this;
		}

		public DownloadManagerRequest.PoiZip getUpgradeRequest(){
			return mUpgradeRequest;
		}

		/**
		 * A fresh request is built for every download; if the manager refuses it, the update ends
		 * at once so the in-progress flag is not left set.
		 */
		private void downloadPOI(){
			buildRequest();
			if(FileDownloadManager.getInstance().add(mUpgradeRequest)){
				POIUtility.getInstance().setRequestId(mUpgradeRequest.getDownloadId());
			}else{
				POIUtility.getInstance().setUpdateFinish();
				if(!mQuietDownload)
					Toast.makeText(mContext,mContext.getString(R.string.poiUpdateError), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * if request isn't built will cause exception
		 * @return id of download request
		 * @throws IllegalArgumentException
		 */
		public long getDownloadRequestId() throws IllegalArgumentException{
			// Throws until buildRequest has run, either directly or through a download.
			if(mUpgradeRequest == null)
				throw new IllegalArgumentException("Build download request first: upgrade()");
			return mUpgradeRequest.getDownloadId();
		}
		
		public void buildRequest(){
			// The archive goes to poi.db.zip in the public Downloads directory.
			mUpgradeRequest = new DownloadManagerRequest.PoiZip(mContext,
					new File(StorageHelper.getPublicStorage(Environment.DIRECTORY_DOWNLOADS), "poi.db.zip")
			);
			// This internal listener is added before the caller's ones, so any failed download
			// clears the update flag whatever callbacks were supplied.
			mUpgradeRequest.addOnDownloadFailed(new IDownloadFailed() {
				@Override
				public void onDownloadFailed(FileDownloadManager.DownloadData downloadData) {
					POIUtility.getInstance().setUpdateFinish();
				}
			});
			
			if(mFailCallback != null)
				mUpgradeRequest.addOnDownloadFailed(mFailCallback);
			
			if(mSuccessCallback != null)
				mUpgradeRequest.addOnDownloadSuccess(mSuccessCallback);
			
			if(mProgressCallback != null)
				mUpgradeRequest.addOnDownloadProgress(mProgressCallback);
			
			if(mUnzipStartCallback != null)
				mUpgradeRequest.manageUnzipEvents().addUnzipStartListener(mUnzipStartCallback);
			
			if(mUnzipErrorCallback != null)
				mUpgradeRequest.manageUnzipEvents().addUnzipErrorListener(mUnzipErrorCallback);
			
			if(mUnzipSuccessCallback != null)
				mUpgradeRequest.manageUnzipEvents().addUnzipSuccessListener(mUnzipSuccessCallback);
		}
		
		public void upgrade(){

			// The checks run in order: storage present, then at least 15 MB internal and 10 MB
			// external space, then the in-progress flag; only the last branch starts an update,
			// and quiet mode skips the first two.
			if(!mQuietDownload && !StorageHelper.isExternalStorageAvailable()){
				Toast.makeText(mContext,mContext.getString(R.string.noSDCard), Toast.LENGTH_SHORT)
						.show();
			}else if(! mQuietDownload && ( StorageHelper.megabytesAvailable(StorageHelper.getStorage()) < 15 ||
					StorageHelper.megabytesAvailable(StorageHelper.getExnternalDirectory()) < 10)){
				
				Toast.makeText(mContext,mContext.getString(R.string.mapListEnoughFreeDiscSpace), Toast.LENGTH_SHORT)
					.show();
			
			}else if(!POIUtility.getInstance().isUpdateInProgress()){
				POIUtility.getInstance().setUpdateStart();
				// Without a database file there is nothing to compare, so the server check is
				// skipped.
				if(!POIUtility.isPOIDBInstalled()){
					downloadPOI();
				}else{
					//Check only once per day
					Date currentdate = new Date(System.currentTimeMillis());
					Date lastUpdateDate = POIUtility.getInstance().getLastPOI_DB_UpdateDate();
					int dateDiff = eu.dorrario.library.TransUtility.getDateDiffInDays(
							lastUpdateDate,
							currentdate);
					// Passes this builder as listener, so onResponse or onErrorResponse continues
					// the update.
					if (dateDiff > 0) {//Check at least once per day
						//DB is defined and date is older than today, check for new version

						RequestBuilder.DefaultRequestBuilder<POIServerRequest.POIDBCheckResponse> builder = new POIServerRequest()
								.checkPOIDBCreationTimeRequest(null,this);

						RestRequest.getInstance().addRequest(builder.getRequest());
					}else{
						//DB is up to date
						POIUtility.getInstance().setUpdateFinish();
						if(!mQuietDownload)
							eu.nortetor.library.TransUtility.showDialogMsg(mContext,
									mContext.getString(R.string.errorMsgInformation),
									mContext.getString(R.string.poiDBIsUpToDate));

					}
				}
			}else{
				if(!mQuietDownload)
					Toast.makeText(mContext, mContext.getString(R.string.poiUpdateInProgress), Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Sets quiet mode on this builder permanently, not just for this call.
		 */
		public void quietUpgrade(){
			setQuietDownload(true);
			upgrade();
		}

		@Override
		public void onFinish(FinishResponse response) {

		}

		@Override
		public void onResponse(ResponseObject<POIServerRequest.POIDBCheckResponse> response) {

			// Reads only the first element of the response list.
			POIServerRequest.POIDBCheckResponse responseData = response.getData().get(0);

			Date localPOIDBDate = POIUtility.getInstance().getPOI_DB_CreationDate();
			Date remotePOIDBDate = responseData.getdbCreationTime();

			// The comparison is strict, so equal creation times count as up to date.
			if(localPOIDBDate.before(remotePOIDBDate)){
				//Newer POI database available, download it again

				POIUtility.getInstance().backupPOIDatabase();

				downloadPOI();
			}else{
				//DB is up to date
				POIUtility.getInstance().setUpdateFinish();
				// The last-check date is recorded only here, so a failed check leads the next
				// upgrade to ask the server again.
				POIUtility.getInstance().setLastPOI_DB_UpdateDateToCurrent();
				if(!mQuietDownload)
					eu.nortetor.library.TransUtility.showDialogMsg(mContext,
							mContext.getString(R.string.errorMsgInformation),
							mContext.getString(R.string.poiDBIsUpToDate));
			}
		}

		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A network error ends the update without recording a check date.
			POIUtility.getInstance().setUpdateFinish();
		}

		@Override
		public Class<POIServerRequest.POIDBCheckResponse> getDataType() {
			return POIServerRequest.POIDBCheckResponse.class;
		}
	}
}
