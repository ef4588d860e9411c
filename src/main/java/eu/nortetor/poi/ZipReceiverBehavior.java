/*
 * Runs an unzip as an AsyncTask. onPreExecute fires start callbacks, doInBackground extracts the
 * archive given as the first parameter into the destination folder and deletes it, and
 * onPostExecute fires success or error callbacks depending on the result. Callbacks come from an
 * IUnzpiEvents object, by default a fresh UnzipEvents that listeners can be added to through
 * getEvents. PoiZipReceiverBehavior also restarts the POI database helper and records dates after
 * success, and marks the update finished in every case.
 */
package eu.nortetor.poi;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.library.StorageHelper;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.UnzipUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class handling default (required) behaviour connect with zip operations
 */
public class ZipReceiverBehavior extends AsyncTask<File, Void, Boolean> {
    private static final String TAG = "DefaultReceiverBehavior";

    protected File mDestination;
    protected IUnzpiEvents mEvents;

    /**
     * Uses a new, empty UnzipEvents; listeners can be added to it through getEvents before the
     * task is executed.
     */
    public ZipReceiverBehavior(File destination){
        mDestination = destination;
        mEvents = new UnzipEvents();
    }

    public ZipReceiverBehavior(IUnzpiEvents events, File destination){
        mDestination = destination;
        mEvents = events;
    }

    public IUnzpiEvents getEvents(){
        return mEvents;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // fire start event
        for (IOnUnzipStart success : mEvents.getStartCallbacks()) {
            success.onUnzipStart();
        }
    }

    @Override
    protected Boolean doInBackground(File... params) {

        Boolean result = false;

        try {
            File source = params[0];
            //create folders if not exist
            File sourceDir = source.getParentFile();
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
                //generate .nomedia file for POI update task folder
                StorageHelper.generateNoMediaFile(new File(StorageHelper.getExnternalDirectory(), "/transtask"));
            }
            if (!mDestination.exists()) {
                mDestination.mkdirs();
            }


            // unzip
            result = UnzipUtility.unzip(source.getPath(), mDestination.getPath());
            // The archive is deleted once unzip returns, whatever its result. An exception
            // anywhere above, including a call with no parameters, skips this step and leaves
            // result false after logging to Crashlytics.
            source.delete();

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return result;

    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // dispatch success or error event to the listeners
        if (result) {
            // fire success event
            for (IOnUnzipSuccess success : mEvents.getSuccessCallbacks()) {
                success.onUnzipSuccess();
            }
        } else {
            // fire error event
            for (IOnUnzipError success : mEvents.getErrorCallbacks()) {
                success.onUnzipError();
            }
        }
    }


    /**
     * Zip behaviour for the POI database: updates the database dates after a successful unzip
     */
    public static class PoiZipReceiverBehavior extends ZipReceiverBehavior {

        private Context mContext;

        public PoiZipReceiverBehavior(Context context, File destination) {
            super(destination);
            this.mContext = context;
        }

        public PoiZipReceiverBehavior(Context context, IUnzpiEvents unzipEvents, File destination) {
            super(unzipEvents, destination);
            this.mContext = context;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // Calling super first means the unzip listeners are notified before the database
            // helper is restarted and the dates are set.
            super.onPostExecute(result);

            if (result) {
                DatabaseManager.getInstance().restartPOIDBHelper();
                POIUtility.getInstance().setPOI_DB_CreationDate(new Date(System.currentTimeMillis()));

                POIUtility.getInstance().setLastPOI_DB_UpdateDateToCurrent();
            }

            //mark the update as finished
            POIUtility.getInstance().setUpdateFinish();
        }
    }

    public static class UnzipEvents implements IUnzpiEvents {
        /**
         * The getters return these lists as they are, so the task iterates the same lists that the
         * add and remove methods change.
         */
        private List<IOnUnzipSuccess> unzipSuccessListeners = new ArrayList<IOnUnzipSuccess>();
        private List<IOnUnzipError> unzipErrorListeners = new ArrayList<IOnUnzipError>();
        private List<IOnUnzipStart> unzipStartListeners = new ArrayList<IOnUnzipStart>();

        /**
         * Null listeners are ignored; the same listener added twice is kept twice and fires twice.
         */
        public void addUnzipSuccessListener(IOnUnzipSuccess listener) {
            if (listener != null) {
                unzipSuccessListeners.add(listener);
            }
        }

        public void addUnzipErrorListener(IOnUnzipError listener) {
            if (listener != null) {
                unzipErrorListeners.add(listener);
            }
        }

        public void addUnzipStartListener(IOnUnzipStart listener) {
            if (listener != null) {
                unzipStartListeners.add(listener);
            }
        }

        /**
         * Removes one occurrence of the listener; a listener that was never added is ignored.
         */
        public void removeUnzipSuccessListener(IOnUnzipSuccess listener) {
            if (unzipSuccessListeners.contains(listener)) {
                unzipSuccessListeners.remove(listener);
            }
        }

        public void removeUnzipErrorListener(IOnUnzipError listener) {
            if (unzipErrorListeners.contains(listener)) {
                unzipErrorListeners.remove(listener);
            }
        }

        public void removeUnzipStartListener(IOnUnzipStart listener) {
            if (unzipStartListeners.contains(listener)) {
                unzipStartListeners.remove(listener);
            }
        }

        public List<IOnUnzipSuccess> getSuccessCallbacks() {
            return unzipSuccessListeners;
        }

        public List<IOnUnzipError> getErrorCallbacks() {
            return unzipErrorListeners;
        }

        public List<IOnUnzipStart> getStartCallbacks() {
            return unzipStartListeners;
        }
    }
}
