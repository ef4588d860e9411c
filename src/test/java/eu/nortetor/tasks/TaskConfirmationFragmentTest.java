package eu.nortetor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.imageviewer.FullScreenViewActivity;
import eu.nortetor.library.TransMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class TaskConfirmationFragmentTest {

    @After
    public void leave() {
        Driver.leave();
    }

    @Test
    public void aConfirmationWithItsCmrPhotoReachesTheServerAndArchivesTheTask() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        View screen = confirmationOfTheFirstTask(main);
        TimePicker time = (TimePicker) screen.findViewById(R.id.tpTaskConfirmTime);
        time.setHour(9);
        time.setMinute(30);
        ((EditText) screen.findViewById(R.id.etTaskConfirmNotes)).setText("Signed by the consignee");
        Driver.addPhoto(main, screen);
        GridView photos = (GridView) screen.findViewById(R.id.mainImagesListView);
        photos.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult viewing = shadowOf(main).getNextStartedActivityForResult();
        Activity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, viewing.intent).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());
        viewer.onBackPressed();
        shadowOf(main).receiveResult(viewing.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

        screen.findViewById(R.id.btTaskConfirmation2).performClick();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
        TasksListAdapter rows = Driver.rows(main, 4);
        AppTest.waitFor("the task among the archived", () -> "Archived".equals(Driver.section(rows, 7001)));
        Driver.sync();
        JsonObject task = Driver.serverTask(9001, 7001);
        assertEquals(LocalDate.now() + " 09:30:00", task.getAsJsonObject("userConfirmationTime").get("date").getAsString());
        assertEquals("Signed by the consignee", task.get("confirmationNotes").getAsString());
        // the server counts the CMR pictures uploaded to it
        assertEquals(1, task.get("cmrPicturesCount").getAsInt());
        assertTrue(task.toString().contains("LbGeoStatTaskConfirmation"));

        // Updated with the photo deleted in the image viewer: the server deletes it too.
        Driver.open(main, 7001).getView().findViewById(R.id.tsTaskDetailsTwoButtons).findViewById(R.id.btTransScrollLeft).performClick();
        AppTest.waitFor("the update", () -> Driver.content(main) instanceof TaskConfirmationFragment);
        View update = Driver.content(main).getView();
        ((GridView) update.findViewById(R.id.mainImagesListView)).performItemClick(null, 1, 1);
        viewing = shadowOf(main).getNextStartedActivityForResult();
        viewer = Robolectric.buildActivity(FullScreenViewActivity.class, viewing.intent).setup().get();
        viewer.findViewById(R.id.btnImageViewerDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).receiveResult(viewing.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        update.findViewById(R.id.btTaskConfirmation2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
        Driver.sync();
        assertEquals(0, Driver.serverTask(9001, 7001).get("cmrPicturesCount").getAsInt());
    }

    @Test
    public void theDriverWhoLeftWhileTheConfirmationWasSavingCanConfirmOnReturn() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        View screen = confirmationOfTheFirstTask(main);
        Driver.addPhoto(main, screen);

        Driver.tapAndLeaveBeforeTheSaveBegins(screen.findViewById(R.id.btTaskConfirmation2));
        screen.findViewById(R.id.btTaskConfirmation2).performClick();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
    }

    @Test
    public void theConfirmationDateStaysWithinTheLastSevenDays() {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        main.switchContent(TaskConfirmationFragment.newInstance(7001));
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker date = (DatePicker) main.findViewById(R.id.dpTaskConfirmMonth);
        LocalDate today = LocalDate.now();
        assertEquals(today, pick(date, today.plusDays(1)));
        assertEquals(today.minusDays(7), pick(date, today.minusDays(10)));
        assertEquals(today.minusDays(3), pick(date, today.minusDays(3)));
    }

    private static LocalDate pick(DatePicker picker, LocalDate date) {
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        return LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    /** Accepts task 7001, starts loading and opens its confirmation screen. */
    private static View confirmationOfTheFirstTask(TransMainActivity main) {
        Driver.rows(main, 4);
        View details = Driver.open(main, 7001).getView();
        details.findViewById(R.id.btTransScroll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.tsTaskDetailsTwoButtonsLoadingUnloading).findViewById(R.id.btTransScrollLeft).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        details.findViewById(R.id.tsTaskDetailsTwoButtons).findViewById(R.id.btTransScrollLeft).performClick();
        AppTest.waitFor("the confirmation", () -> Driver.content(main) instanceof TaskConfirmationFragment);
        return Driver.content(main).getView();
    }
}
