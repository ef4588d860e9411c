/*
 * Unzips a downloaded archive into a destination folder off the main thread and reports start,
 * success or failure to registered listeners. onPreExecute calls the start listeners on the main
 * thread. doInBackground creates the folders, unzips through UnzipUtility and deletes the archive.
 * onPostExecute then calls the success or the error listeners depending on the Boolean result.
 * UnzipMapEvents holds the three listener lists, and the nested MapZipReceiverBehavior adds a
 * notification around the same lifecycle. Every listener receives mDownloadData, which stays null
 * unless the four-argument nested constructor sets it.
 */
package eu.nortetor.map.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.library.StorageHelper;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.library.UnzipUtility;
import eu.nortetor.poi.FileDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipMapReceiverBehavior extends AsyncTask<File,Void,Boolean> {
    private final static String TAG = "DefaultReceiverBehavior";
    protected File mDestination;
    protected IUnzipMapEvents mEvents;
    /**
     * Package-private so the nested subclass can assign it. It is passed unchanged to every start,
     * success and error callback.
     */
    FileDownloadManager.DownloadData mDownloadData = null;
    public ZipMapReceiverBehavior(IUnzipMapEvents events, File destination){
        mDestination = destination;
        mEvents = events;
    }
    /**
     * Without events, both onPreExecute and onPostExecute return early, so the task only unzips
     * and reports nothing.
     */
    public ZipMapReceiverBehavior(File destination){
        mDestination = destination;
        mEvents = null;
    }
    public IUnzipMapEvents getEvents(){return mEvents;}

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(mEvents == null){
            return;
        }
        for(IOnUnzipMapStart success : mEvents.getStartCallbacks()){
            success.onUnzipStart(mDownloadData);
        }
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Starts false so that any exception below leaves the task reporting failure to the error
        // listeners.
        Boolean result = false;
        try {
            // Only the first parameter is used. Executing with no files throws an index exception,
            // which the catch below turns into a false result.
            File source = params[0];
            // getParentFile returns null for a bare file name; the resulting NullPointerException
            // is caught and yields false.
            File sourceDir = source.getParentFile();
            if (!sourceDir.exists()) {
                // The StorageHelper.generateNoMediaFile call for the transtask folder runs only
                // when the archive's folder had to be created here, not on every run.
                sourceDir.mkdirs();
                StorageHelper.generateNoMediaFile(new File(StorageHelper.getExnternalDirectory(), "/transtask"));
            }
            if (!mDestination.exists()) {
                mDestination.mkdirs();
            }
            // The unzip outcome becomes the task's result directly.
            result = UnzipUtility.unzip(source.getPath(), mDestination.getPath());
            // The archive is deleted whether unzip returned true or false, but not if unzip threw.
            // The return value of delete is ignored.
            source.delete();
        }
        catch(Exception e){
            // Logs to Crashlytics and prints the trace; result keeps whatever value it had before
            // the throw.
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if(mEvents == null){
            return;
        }

        // Unboxing is safe here because doInBackground always returns a non-null Boolean.
        if(result){
            // These loops iterate the live lists returned by UnzipMapEvents, so a listener must
            // not add or remove listeners from inside its own callback.
            for(IOnUnzipMapSuccess success : mEvents.getSuccessCallbacks()){
                success.onUnzipSuccess(mDownloadData);
            }
        }
        else
            {
                for(IOnUnzipMapError success : mEvents.getErrorCallbacks()){
                success.onUnzipError(mDownloadData);
            }
        }
    }
    /**
     * Nested variant that posts the unzip notification. Unlike the top-level class of the same
     * name, it can carry events and download data, and its onPostExecute tolerates a notification
     * that was never built.
     */
    public static class MapZipReceiverBehavior extends ZipMapReceiverBehavior {


        NotificationCompat.Builder mBuilder;
        NotificationManager mNotifyManager;
        int UNZIP_NOTIFY_ID = 2;
        private Context mContext;

        public MapZipReceiverBehavior(Context context, IUnzipMapEvents unzipEvents, File destination, FileDownloadManager.DownloadData data){
            super(unzipEvents,destination);
            mContext = context;
            // Set after super() because the parent constructors leave mDownloadData null.
            mDownloadData = data;
        }
        public MapZipReceiverBehavior(Context context, File destination){
            super(destination);
            mContext = context;
        }

        @Override
        protected void onPreExecute(){
            // The notification is posted before the start listeners run in the parent's
            // onPreExecute.
            notification();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If notification() never assigned these, the notification step is skipped but
            // listeners are still dispatched through the parent.
            if(mBuilder == null || mContext == null || mNotifyManager == null){
                super.onPostExecute(result);
                return;
            }
            mBuilder.setContentText(mContext.getString(R.string.MapDownloadingNotificationUnzipDone))
                    .setProgress(0,0,false);
            mNotifyManager.cancel(UNZIP_NOTIFY_ID);
            super.onPostExecute(result);
        }
        public void notification(){
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(mContext.getString(R.string.MapDownloadingNotificationUnzipTitle))
                    .setContentText(mContext.getString(R.string.MapDownloadingNotificationUnzipInProgress) + " - " + mDestination.getName())
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher);

            Intent resultIntent = new Intent(mContext, TransMainActivity.class);
            PendingIntent resultPendingIntent;
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            resultPendingIntent =
                    PendingIntent.getActivity(
                            mContext,
                            0,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            mBuilder.setContentIntent(resultPendingIntent);
            // Indeterminate progress while unzipping
            mBuilder.setProgress(0, 0, true);
            // Displays the progress bar for the first time.
            mNotifyManager.notify(UNZIP_NOTIFY_ID, mBuilder.build());
        }
    }
    /**
     * Keeps separate start, success and error listener lists, so one object can register for any
     * subset of the three events.
     */
    public static class UnzipMapEvents implements IUnzipMapEvents {
        private List<IOnUnzipMapSuccess> unzipSuccessListeners = new ArrayList<IOnUnzipMapSuccess>();
        private List<IOnUnzipMapError> unzipErrorListeners = new ArrayList<IOnUnzipMapError>();
        private List<IOnUnzipMapStart> unzipStartListeners = new ArrayList<IOnUnzipMapStart>();
        @Override
        public void addUnzipSuccessListener(IOnUnzipMapSuccess unzipSuccess){
            if(unzipSuccess != null)
            {
                // Compares by identity (==), so registering the same instance twice is ignored:
                // adding A, then B, then A again leaves [A, B]. Null listeners are never stored.
                for(int i = 0; i < unzipSuccessListeners.size(); i++)
                    if(unzipSuccessListeners.get(i) == unzipSuccess)
                        return;
                unzipSuccessListeners.add(unzipSuccess);
            }
        }
        @Override
        public void addUnzipErrorListener(IOnUnzipMapError unzipError){
            if(unzipError != null)
            {
                for(int i = 0; i < unzipErrorListeners.size(); i++)
                    if(unzipErrorListeners.get(i) == unzipError)
                        return;
                unzipErrorListeners.add(unzipError);
            }
        }
        @Override
        public void addUnzipStartListener(IOnUnzipMapStart unzipStart){
            if(unzipStart != null)
            {
                for(int i = 0; i < unzipStartListeners.size(); i++)
                    if(unzipStartListeners.get(i) == unzipStart)
                        return;
                unzipStartListeners.add(unzipStart);
            }
        }
        @Override
        public void removeUnzipSuccessListener(IOnUnzipMapSuccess unzipSuccess){
            // The parameter is an interface type, so remove(Object) is chosen over remove(int).
            // Removing an unregistered or null listener does nothing.
            if(unzipSuccessListeners.contains(unzipSuccess))
                unzipSuccessListeners.remove(unzipSuccess);
        }
        @Override
        public void removeUnzipErrorListener(IOnUnzipMapError unzipError){
            if(unzipErrorListeners.contains(unzipError))
                unzipErrorListeners.remove(unzipError);
        }
        @Override
        public void removeUnzipStartListener(IOnUnzipMapStart unzipStart){
            if(unzipStartListeners.contains(unzipStart))
                unzipStartListeners.remove(unzipStart);
        }
        @Override
        public List<IOnUnzipMapSuccess> getSuccessCallbacks(){
            // Returns the internal list itself, not a copy, so changes made through it affect
            // later dispatches.
            return unzipSuccessListeners;
        }
        @Override
        public List<IOnUnzipMapError> getErrorCallbacks(){
            return unzipErrorListeners;
        }
        @Override
        public List<IOnUnzipMapStart> getStartCallbacks(){
            return unzipStartListeners;
        }

    }
}
