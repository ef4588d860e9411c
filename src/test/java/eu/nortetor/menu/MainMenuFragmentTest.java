package eu.nortetor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.aboutApplication.AboutApplicationFragment;
import eu.nortetor.laboratory.LaboratoryFragment;
import eu.nortetor.laboratory.ServerRequestTestFragment;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.profile.ProfileFragment;
import eu.nortetor.profile.vehicles.VehiclesTest;
import eu.nortetor.server.Constants;
import eu.nortetor.settings.SettingsFragment;
import eu.nortetor.synch.SynchServiceTest;
import eu.nortetor.tasks.EmptyTaskListFragment;
import eu.nortetor.tasks.TaskListVerticalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void loggedInItemsOpenTheirScreens() {
        AppTest.logIn("115-76", "kierowca1");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> content(main) instanceof TaskListVerticalFragment);
        ListView menu = (ListView) main.findViewById(R.id.fNorteTorMainMenu);
        View tasks = menu.getAdapter().getView(1, null, menu);
        assertNotNull(((ImageView) tasks.findViewById(R.id.imgMainMenuItemIcon)).getDrawable());

        select(main, "My profile");
        assertTrue(content(main) instanceof ProfileFragment);
        View vehicleRow = main.findViewById(R.id.llMenuDrivenVehicle);
        assertEquals(View.GONE, vehicleRow.getVisibility());
        main.findViewById(R.id.vehicleItem).performClick();
        VehiclesTest.row(main, "DW 54321").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DW 54321", ((TextView) main.findViewById(R.id.tvMenuDrivenVehicle)).getText().toString());
        assertEquals(View.VISIBLE, vehicleRow.getVisibility());
        select(main, "Settings");
        assertTrue(content(main) instanceof SettingsFragment);
        select(main, "About");
        assertTrue(content(main) instanceof AboutApplicationFragment);
        select(main, "Tasks");
        assertTrue(content(main) instanceof TaskListVerticalFragment);
        select(main, "Messages");
        assertEquals("TransMessenger", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        select(main, "Send feedback");
        assertTrue(Apptentive.records.get(Apptentive.records.size() - 1).contains("Jan Kowalski"));
        select(main, "Laboratory");
        assertTrue(content(main) instanceof LaboratoryFragment);
        select(main, "Server requests");
        assertTrue(content(main) instanceof ServerRequestTestFragment);
        select(main, "Exit");
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggedOutItems() {
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        assertEquals("Not logged in", ((TextView) main.findViewById(R.id.tvMainMenuHeader)).getText().toString());

        select(main, "Tasks");
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("slide"));
        select(main, "Settings");
        assertTrue(content(main) instanceof SettingsFragment);
        select(main, "About");
        assertTrue(content(main) instanceof AboutApplicationFragment);
        select(main, "Send feedback");
        assertTrue(Apptentive.records.get(Apptentive.records.size() - 1).startsWith("showMessageCenter"));
        select(main, "Log in");
        AppTest.answerLogIn("115-76", "kierowca1");
        assertEquals("Jan Kowalski", Constants.getInstance().getCurrnetUser().getTransUser().getFullName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logsOutAndInAgain() {
        AppTest.logIn("115-76", "kierowca1");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> content(main) instanceof TaskListVerticalFragment);

        select(main, "Log out");
        assertNull(Constants.getInstance().getCurrnetUser());
        assertTrue(content(main) instanceof EmptyTaskListFragment);
        assertEquals("Not logged in", ((TextView) main.findViewById(R.id.tvMainMenuHeader)).getText().toString());

        AppTest.answerLogIn("115-77", "kierowca2");
        assertEquals("Piotr Nowak", Constants.getInstance().getCurrnetUser().getTransUser().getFullName());
        assertTrue(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(SynchServiceTest.syncAlarm(shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))));
    }

    public static void select(TransMainActivity main, String name) {
        ListView menu = (ListView) main.findViewById(R.id.fNorteTorMainMenu);
        for (int i = 0; i < menu.getCount(); i++) {
            Object item = menu.getItemAtPosition(i);
            if (item instanceof MainMenuItem && ((MainMenuItem) item).getName().equals(name)) {
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no menu item " + name);
    }

    public static Fragment content(TransMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }
}
