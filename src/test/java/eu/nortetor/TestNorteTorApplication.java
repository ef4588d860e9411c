package eu.nortetor;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.jalrefen.rest.RestRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.map.downloader.MapDownloaderManager;
import eu.nortetor.map.downloader.MapManagerEvent;
import eu.nortetor.poi.FileDownloadManager;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.server.Constants;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric creates one per test
 * in the same JVM, where Android would start a new process: the process-wide state that a new
 * process would not have is cleared before the app's own onCreate runs.
 */
public class TestNorteTorApplication extends NorteTorApplication {

    /** The last test's serial AsyncTask queue. */
    private static ThreadPoolExecutor tasks;

    @Override
    public void onCreate() {
        try {
            // The last test's background tasks end first, as they would before their process is
            // gone: their answers still reach them through the main looper. Left running, they
            // would go on in this test's database, queue and broadcasts with the last test's user.
            long end = System.currentTimeMillis() + 60000;
            while (tasks != null && tasks.getCompletedTaskCount() < tasks.getTaskCount() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            Class<?> holder = Class.forName("pl.com.meldalia.analytics.google.GoogleAnalytics$Holder");
            Object analytics = field(holder, "INSTANCE").get(null);
            field(analytics.getClass(), "googleAnalytics").set(analytics, null);
            // The analytics sinks that the app's onCreate adds (again) to the process-wide RstAnalytics.
            Object rstAnalytics = field(Class.forName("pl.com.meldalia.analytics.RstAnalytics$Holder"), "INSTANCE").get(null);
            ((List<?>) field(rstAnalytics.getClass(), "analyticsList").get(rstAnalytics)).clear();

            Constants constants = Constants.getInstance();
            field(Constants.class, "currentUser").set(constants, null);
            for (String listeners : new String[]{"setUnsetCurrentUserEvents", "updateCurrentUserEvents", "pictureChangeEvents"}) {
                ((List<?>) field(Constants.class, listeners).get(constants)).clear();
            }
            // The pushes handled in the last 20 s (their clearing is posted to the old main looper).
            Constants.clearLastGCMMessages();
            // The map and POI singletons: downloads, POI upgrade state, map list, last map position.
            Object maps = field(MapDownloaderManager.class, "downloaderManager").get(null);
            if (maps != null) {
                EventBus.getDefault().unregister(maps);
            }
            field(MapDownloaderManager.class, "downloaderManager").set(null, null);
            field(FileDownloadManager.class, "instance").set(null, null);
            field(POIUtility.class, "instance").set(null, null);
            field(MapManagerEvent.class, "m_instance").set(null, null);
            field(MapViewFragment.class, "mMapState").set(null, null);
            // The POI database's path is fixed when Constants loads, in the first test's storage; a
            // new device has no database there.
            new File(Constants.POI_DATABASE_FULL_PATH).delete();
            // The database: a new process opens the app's database file (in this test's data dir) anew.
            field(DatabaseManager.class, "instance").set(null, null);
            // Local broadcasts: the manager keeps the context of the first Application that asked for it.
            field(LocalBroadcastManager.class, "mInstance").set(null, null);
            // The REST queue and the serial AsyncTask queue: the last test's requests and tasks (some
            // still waiting for answers that went to the old main looper) end with their process.
            if (RestRequest.getInstance() != null) {
                RestRequest.getInstance().getQueue().stop();
            }
            field(RestRequest.class, "restRequest").set(null, null);
            tasks = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
            AsyncTask.setDefaultExecutor(tasks);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
