package eu.nortetor.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import eu.fensatia.AuthConstants;
import eu.fensatia.FensaTiaLoginActivity;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.NorteTorGuestUserActivity;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.tasks.EmptyTaskListFragment;
import eu.nortetor.tasks.TaskListVerticalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void startsADriverToHisTasks() {
        AppTest.logIn("115-76", "kierowca1");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> content(main) instanceof TaskListVerticalFragment);
        assertEquals("Jan Kowalski", ((TextView) main.findViewById(R.id.tvMainMenuHeader)).getText().toString());
    }

    @Test
    public void startsADriverWithoutTasksToTheEmptyScreen() {
        AppTest.logIn("115-77", "kierowca2");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the empty task screen", () -> content(main) instanceof EmptyTaskListFragment
                && main.findViewById(R.id.empty_task_list_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void startsAGuestToTheGuestScreen() throws InterruptedException {
        PackageInfo transExpress = new PackageInfo();
        transExpress.packageName = "eu.trans.transexpress";
        shadowOf(AppTest.app().getPackageManager()).installPackage(transExpress);
        Bundle options = new Bundle();
        options.putBoolean(AuthConstants.AUTH_SHOW_GUEST_BUTTON, true);
        final Activity login = AppTest.loginScreen(options).get();
        login.findViewById(R.id.btGuestLogin).performClick();
        AppTest.waitFor("the guest login", login::isFinishing);

        Activity guest = AppTest.launch().get();
        assertEquals(NorteTorGuestUserActivity.class, guest.getClass());
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the splash still opened the main screen", shadowOf(AppTest.app()).getNextStartedActivity());
    }

    private static Fragment content(TransMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }
}
