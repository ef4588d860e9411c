package eu.nortetor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import eu.nortetor.AppTest;
import eu.nortetor.library.NotificationBuilder;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;
import eu.nortetor.settings.SettingsFragment;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchService;
import eu.nortetor.tasks.TaskListVerticalFragment;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationUtilityTest {

    @Test
    public void newTasksNotificationOpensTheTaskList() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        @SuppressWarnings("unchecked")
        ActivityController<TransMainActivity> controller = (ActivityController<TransMainActivity>) AppTest.launch();
        final TransMainActivity main = controller.get();
        AppTest.waitFor("the task list", () -> MainMenuFragmentTest.content(main) instanceof TaskListVerticalFragment);
        MainMenuFragmentTest.select(main, "Settings");
        assertTrue(MainMenuFragmentTest.content(main) instanceof SettingsFragment);

        // A new order of two tasks comes with the confirmation ids the server gave two known tasks: only the new ones count.
        StandInServer.dispatch(9001, 5001);
        shadowOf(AppTest.app()).clearStartedServices();
        Sync.run(SynchService.SynchType.ORDER_LIST, null);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification newTasks = shadowOf(notifications).getNotification(321655);
        assertEquals("2 new tasks", shadowOf(newTasks).getContentTitle().toString());
        Intent tap = shadowOf(newTasks.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        assertTrue(MainMenuFragmentTest.content(main) instanceof TaskListVerticalFragment);
    }

    @Test
    public void switchOffOfTheLeftAppNotificationClosesIt() {
        @SuppressWarnings("unchecked")
        ActivityController<TransMainActivity> controller = (ActivityController<TransMainActivity>) AppTest.launch();
        controller.pause().userLeaving();
        NotificationManager notifications = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification goBack = shadowOf(notifications).getNotification(NotificationBuilder.NOTIFICATION_ID);

        controller.newIntent(shadowOf(goBack.actions[0].actionIntent).getSavedIntent());

        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(notifications).getNotification(NotificationBuilder.NOTIFICATION_ID));
    }
}
