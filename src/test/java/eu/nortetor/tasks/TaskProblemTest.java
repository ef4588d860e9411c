package eu.nortetor.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.TransMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TaskProblemTest {

    @After
    public void leave() {
        Driver.leave();
    }

    @Test
    public void aProblemWithDelayCallMeNotesPhotoAndPositionReachesTheServer() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.05);
        fix.setLongitude(16.2);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        View screen = problemOfTheFirstTask(main);
        screen.findViewById(R.id.taskReportTraffic).performClick();
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.increment).performClick();
        }
        screen.findViewById(R.id.chbRequireCall).performClick();
        ((EditText) screen.findViewById(R.id.etTaskConfirmNotes)).setText("Jam on the A4");
        Driver.addPhoto(main, screen);
        screen.findViewById(R.id.btTaskReportProblem).performClick();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);

        Driver.sync();
        JsonObject problem = null;
        for (JsonElement event : Driver.serverTask(9001, 7001).getAsJsonArray("TaskEvents")) {
            problem = "LbGeoStatRouteJam".equals(event.getAsJsonObject().get("eventType").getAsString()) ? event.getAsJsonObject() : problem;
        }
        assertEquals(90, problem.get("delay").getAsInt());
        assertEquals(1, problem.get("callRequest").getAsInt());
        assertEquals("Jam on the A4", problem.get("description").getAsString());
        assertEquals(51.05, problem.get("latitude").getAsDouble(), 1e-6);
        // the photo was sent with the event, so nothing is left to send
        assertEquals(0, DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().countOf());
    }

    @Test
    public void theDriverWhoLeftWhileTheProblemWasSavingCanReportItOnReturn() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        View screen = problemOfTheFirstTask(main);
        screen.findViewById(R.id.taskReportTraffic).performClick();

        Driver.tapAndLeaveBeforeTheSaveBegins(screen.findViewById(R.id.btTaskReportProblem));
        screen.findViewById(R.id.btTaskReportProblem).performClick();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
    }

    @Test
    public void aProblemThatCannotBeQueuedForTheServerIsNotStored() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        View screen = problemOfTheFirstTask(main);
        screen.findViewById(R.id.taskReportTraffic).performClick();
        // The disk is full: the queue of what goes to the server takes no more rows.
        DatabaseManager.getInstance().getDBNorteTorHelper().getWritableDatabase()
                .execSQL("CREATE TRIGGER diskFull BEFORE INSERT ON DataSynch BEGIN SELECT RAISE(ABORT, 'database or disk is full'); END");
        long events = DatabaseManager.getInstance().getDBNorteTorHelper().getTaskEventDao().countOf();

        screen.findViewById(R.id.btTaskReportProblem).performClick();
        AppTest.waitFor("the report's end", () -> Driver.content(main) instanceof TaskListVerticalFragment
                || main.getString(R.string.taskConfirmationFaild).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(events, DatabaseManager.getInstance().getDBNorteTorHelper().getTaskEventDao().countOf());
    }

    /** Accepts task 7001 and opens its problem screen. */
    private static View problemOfTheFirstTask(TransMainActivity main) {
        Driver.rows(main, 4);
        View details = Driver.open(main, 7001).getView();
        details.findViewById(R.id.btTransScroll).performClick();
        Driver.sync(); // the acceptance
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.tsTaskDetailsTwoButtonsLoadingUnloading).findViewById(R.id.btTransScrollRight).performClick();
        AppTest.waitFor("the problem screen", () -> Driver.content(main) instanceof TaskProblem);
        return Driver.content(main).getView();
    }
}
