/*
 * Wraps the Android DownloadManager system service as a process-wide singleton that keeps its own
 * map from download id to request and calls the success, failure and progress callbacks attached
 * to each request. init must run before getInstance, which otherwise returns null; the constructor
 * registers one BroadcastReceiver for both completion and notification-click broadcasts. add
 * enqueues a request and records it under its new id, while addByDownloadId records a request
 * under an id that already exists. On completion the receiver reads the status through a
 * DownloadManager query and dispatches callbacks, and progress is polled on the main looper once a
 * second while progress listeners are registered.
 */
package eu.nortetor.poi;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.library.TransUtility;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.map.downloader.MapListFragment;

import java.util.Date;

/**
 * FileDownloadManager class is a wrapper around the DownloadManager system service
 * so it simplifies the filedownload system and adds progress, success and failure callbacks
 */
public class FileDownloadManager {

	/**
	 * Set only by init, and back to null after unregisterReceiver.
	 */
	private static FileDownloadManager instance = null;

	/**
	 * Only downloads recorded here get callbacks when a completion broadcast arrives; an entry
	 * leaves on success, failure or cancel.
	 */
	private LongSparseArray<DownloadManagerRequest> requests = new LongSparseArray<DownloadManagerRequest>();

	private DownloadManager downlaodManager;
	
	private BroadcastReceiver receiver;
	
	private Context context;
	
	private static final String TAG = "FileDownloadManager";
	
	/**
	 * Holds at most one listener per download id, because appending an existing key replaces its
	 * value.
	 */
	private LongSparseArray<IDownloadProgress> mProgressEvents = new LongSparseArray<IDownloadProgress>();
	
	/**
	 * Doubles as the polling flag: non-null while the runnable keeps rescheduling itself, and
	 * setting it to null stops the next reschedule.
	 */
	private Handler mHandler = null;
	private Runnable mRunnable = null;
	
	private static final long PROGRESS_DELAY = 500;

	/**
	 * The stored context registers the receiver and starts activities for as long as the singleton
	 * lives.
	 */
	private FileDownloadManager(Context context_) {
		context = context_;
		downlaodManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		registerReceiver();
	}

	public static FileDownloadManager getInstance() {

		return instance;
	}
	/**
	 * Double-checked locking, so only the first call's context is used; later calls are ignored
	 * until unregisterReceiver clears the instance.
	 */
	public static void init( Context context_){
		if (instance == null) {
			synchronized(FileDownloadManager.class) {
				if (instance == null) {
					instance = new FileDownloadManager(context_);
				}
			}
		}
	}
	
	/**
	 * The same receiver object is registered twice, once per action, so the single unregister call
	 * in unregisterReceiver removes both registrations.
	 */
	private void registerReceiver(){
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context this_context_, Intent intent) {
				String action = intent.getAction();
				// -1 when the extra is missing, which matches no recorded download.
				long downloadReference = intent.getLongExtra( DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
					Intent dm;
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// receiver context rather than an activity.
					dm = new Intent(this_context_,TransMainActivity.class);
					dm.putExtra("fragmentName",MapListFragment.class.getName());
					dm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					this_context_.startActivity(dm);
				}
				else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
					//only handle downloads registered in this manager
					if( requests.indexOfKey(downloadReference) >= 0){
					
						Cursor cursor = managerData(downloadReference);
						// If the query returns no row, state stays 0, which matches neither branch
						// below, so no callback runs and the request stays recorded.
						int state = 0;
						if(cursor.moveToFirst()){
							int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
							state = cursor.getInt(columnIndex);
							
						}
						cursor.close();
						if( state  == DownloadManager.STATUS_SUCCESSFUL ){
							// Unlike cancel, DownloadManager.remove is not called: it deletes the
							// file, which the callbacks still unzip in the background. The unzip
							// deletes the archive when done.
							for(IDownloadSuccess successObject : requests.get(downloadReference).getOnDownloadSuccess() ){
								// Every success callback gets its own DownloadData from a separate
								// query.
								successObject.onDownloadSuccess(downloadDataForRequest( downloadReference ));
							}
							
							// Listener and request are dropped only after all callbacks ran, so
							// the callbacks can still look the request up by id.
							mProgressEvents.remove(downloadReference);
							removeRequest(downloadReference);
							
						}else if( state == DownloadManager.STATUS_FAILED ){
							Log.d( TAG, "download error");
							for(IDownloadFailed failedObject : requests.get(downloadReference).getOnDownloadFailed() ){
								failedObject.onDownloadFailed(downloadDataForRequest( downloadReference ));
							}
							//remove requests etc.
							cancel(downloadReference);
						}
					}
				}
				// Runs for every broadcast, notification clicks included, and only logs.
				if( checkState(downloadReference) == DownloadManager.STATUS_PENDING ){
					Log.d( "DownloadManager", "pending: " + TransUtility.convertDateToString(new Date(), "dd.MM.yyyy, HH:mm"));
				}
				//stop progress polling when nothing is left to watch
				if( mProgressEvents.size() == 0 || requests.size() == 0 ){
					// Stops polling for all downloads, not just the one that finished.
					if( mRunnable != null && mHandler != null )
						mHandler.removeCallbacks(mRunnable);
					mHandler = null;
				}
				
			}
		};
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		context.registerReceiver(receiver, filter);
		
		filter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		context.registerReceiver(receiver, filter);
		
	}
	
	public DownloadManagerRequest getRequestById(long downloadId_){
		 return requests.get(downloadId_);
	}
	/**
	 * registers the progress callbacks of a request and starts polling its state
	 * @param downloadId_
	 */
	public void registerProgressEvent( long downloadId_ ){
		// Does nothing for an unknown id or a request without progress listeners; polling is
		// shared, so a second download reuses the running runnable.
		DownloadManagerRequest request = requests.get(downloadId_);
		if( request != null ){
			if( request.getOnDownloadProgresses().size() > 0 ){
				//start progressDetector
				for(IDownloadProgress progressObject : request.getOnDownloadProgresses() ){
					mProgressEvents.append(downloadId_, progressObject);
				}
				prepareProgressThread();
			}
		}
	}
	
	/**
	 * stop monitor download process
	 * @param downloadId_
	 */
	public void unregisterProgressEvent( long downloadId_  ){
		// Cancels the shared polling for every download; it restarts only through a later
		// registerProgressEvent.
		mProgressEvents.remove(downloadId_);
		if( mRunnable != null && mHandler != null )
			mHandler.removeCallbacks(mRunnable);
		mHandler = null;
	}
	
	
	public void unregisterReceiver(){
		// After this getInstance returns null and init must run again before the manager can be
		// used.
		context.unregisterReceiver(receiver);
		instance = null;
	}
	//add request to array
	private synchronized void addRequest ( DownloadManagerRequest request_ )
	{
		// A second request with the same id replaces the first.
		requests.append(request_.getDownloadId(), request_);
	}
	
	//remove from array
	private synchronized void removeRequest ( long request_id_ )
	{
		requests.remove(request_id_);
	}
	
	/**
	 * The caller owns the returned cursor and must close it; filtering by id gives at most one
	 * row.
	 */
	public Cursor managerData( long requestId_ ){
		DownloadManager.Query query = new DownloadManager.Query();
		//set id for search
		query.setFilterById(requestId_);
		//execute the query
		return downlaodManager.query(query);
	}
	//remove request from list, and download if started
	public void cancel ( long _id_ ){
		mProgressEvents.remove(_id_);
		removeRequest(_id_);
		// DownloadManager.remove stops the download and deletes any partial or finished file.
		downlaodManager.remove(_id_);
	}
	
	public int checkState ( long requestId_){
		// 0 is returned when the id has no row, and it equals none of the DownloadManager status
		// constants.
		int status = 0;
		Cursor cursor = managerData(requestId_);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = cursor.getInt(columnIndex);
        }
        cursor.close();
        return status;
	}
	public boolean add( DownloadManagerRequest request_ ){
		boolean success = false;
		try{
			// DownloadManager assigns the id here, and the request is recorded under it so later
			// broadcasts can be matched.
			long downloadId = downlaodManager.enqueue(request_);
			request_.setDownloadId(downloadId);
			addRequest(request_);
			if( request_.getOnDownloadProgresses().size() > 0 ){
				//start progressDetector
				registerProgressEvent(downloadId);
			}
			success = true;
		}catch( Exception e ){
			// Any exception yields false; callers learn of the failure only through the return
			// value.
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * registers a request that is already enqueued in the system DownloadManager under the given id
	 * @param request_
	 * @param downloadId_
	 */
	public boolean addByDownloadId( DownloadManagerRequest request_ , long downloadId_){
		boolean success = false;
		try{
			// No DownloadManager call is made, so the id is not checked against existing
			// downloads.
			request_.setDownloadId(downloadId_);
			addRequest(request_);
			if( request_.getOnDownloadProgresses().size() > 0 ){
				//start progressDetector
				registerProgressEvent(downloadId_);
			}
			success = true;
		}catch( Exception e ){
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		return success;
	}
	
	public void showDownload(  ){
		Intent i = new Intent();
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		context.startActivity(i);
	}
	
	/**
	 * Expects the id to still have a row; the result of moveToFirst is not checked, so a missing
	 * row makes the column reads throw.
	 */
	public DownloadData downloadDataForRequest( long downloadId_ ){
		DownloadData data = new DownloadData();
		data.downloadId = downloadId_;
		Cursor cursor = managerData( downloadId_ );
		cursor.moveToFirst();
		data.bytesDownloaded =  cursor.getInt(cursor.getColumnIndex(
				DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
		data.descritpion = cursor.getString(cursor.getColumnIndex(
				DownloadManager.COLUMN_DESCRIPTION));
		// The local URI is null until DownloadManager has assigned a destination file, so localUri
		// stays null in that case.
		String uri = cursor.getString(cursor.getColumnIndex(
				DownloadManager.COLUMN_LOCAL_URI));
		if( uri != null ){
			data.localUri = Uri.parse(uri);
		}
		data.mediaType = cursor.getString(cursor.getColumnIndex(
				DownloadManager.COLUMN_MEDIA_TYPE));
		data.reason = cursor.getInt(cursor.getColumnIndex(
				DownloadManager.COLUMN_REASON));
		data.status = cursor.getInt(cursor.getColumnIndex(
				DownloadManager.COLUMN_STATUS));
		data.totalSizeBytes = cursor.getInt(cursor.getColumnIndex(
				DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
		uri = cursor.getString(cursor.getColumnIndex(
				DownloadManager.COLUMN_URI));
		if( uri != null ){
			data.remoteUri = Uri.parse(uri);
		}
		cursor.close();
		return data;
	}
	
	private void prepareProgressThread(){
		if( mHandler == null ){	
			// Posting to the main looper runs every onProgress call, and its cursor query, on the
			// UI thread.
			mHandler = new Handler(Looper.getMainLooper());
			mRunnable = new Runnable() {
				public void run() {

					// Each pass queries DownloadManager once per registered listener; with 3
					// downloads polled, that is 3 queries every second.
					for (int i = 0; i < mProgressEvents.size(); i++) {
						IDownloadProgress progressObject = mProgressEvents.valueAt(i);
						if( progressObject != null && mProgressEvents.size() > 0 ) {
							progressObject.onProgress(downloadDataForRequest(mProgressEvents.keyAt(i)));
						}
					}

					
					//reschedule while polling is active
					if( mHandler != null ){
						mHandler.postDelayed(this, 1000);
					}
				
				}
			};
			// The first progress report comes one second after polling starts, not immediately.
			mHandler.postDelayed(mRunnable, 1000);
		}
		
	}
	
	/**
	 * A snapshot of one DownloadManager row at the time of the query; downloadDataForRequest does
	 * not fill title.
	 */
	public static class DownloadData{
		public long downloadId;
		//class for download informations
		public int bytesDownloaded;
		public String descritpion;
		public Uri localUri;
		public String mediaType;
		public int reason;
		public Uri remoteUri;
		public int status;
		public String title;
		public int totalSizeBytes;
	}
}
