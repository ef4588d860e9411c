package eu.nortetor.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Location;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;
import eu.nortetor.tasks.TaskListVerticalFragment;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

/** The developer screen, opened from the menu of a signed-in driver. */
@RunWith(RobolectricTestRunner.class)
public class LaboratoryFragmentTest {

    private static View laboratory() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> MainMenuFragmentTest.content(main) instanceof TaskListVerticalFragment);
        MainMenuFragmentTest.select(main, "Laboratory");
        return MainMenuFragmentTest.content(main).getView();
    }

    @Test
    public void theSmsQuestionShowsItsButtonsAndKeepsNeverAskAgain() {
        View laboratory = laboratory();
        laboratory.findViewById(R.id.btSendBySMS).performClick();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Send SMS", question.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Don't send", question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        question.findViewById(R.id.cbNeverAskAgain).performClick();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlertDialog.reset();
        laboratory.findViewById(R.id.btSendBySMS).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Send By SMS", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theGcmPoiUpdateIsSentAsTheUser() {
        View laboratory = laboratory();
        ShadowToast.reset();
        laboratory.findViewById(R.id.btGCMPOIUpdate).performClick();
        AppTest.waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("GCM success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectedLocationsReachTheServerAndLeaveTheDatabase() {
        View laboratory = laboratory();
        Location fix = new Location();
        fix.setIdUser(5001);
        fix.setIdVehicle(301);
        fix.setIdOffice(115);
        fix.setLatitude(51.1);
        fix.setLongitude(17.03);
        fix.setCreated(new Date());
        DatabaseManager.getInstance().getDBLocation().addLocation(fix);

        laboratory.findViewById(R.id.btSendCollectedLocations).performClick();
        AppTest.waitFor("the location to leave the database", () -> DatabaseManager.getInstance().getDBLocation().getAllLocations().isEmpty());
        assertEquals(1, StandInServer.locations().size());
    }
}
