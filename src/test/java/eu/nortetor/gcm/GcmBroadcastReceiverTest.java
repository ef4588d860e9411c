package eu.nortetor.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchService;
import eu.nortetor.tasks.TaskListVerticalFragment;

import com.foound.widget.AmazingListView;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Test
    public void pushesOfEachKind() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        final TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.flNorteTorMainContent) instanceof TaskListVerticalFragment);
        Dao<Vehicle, Integer> vehicles = DatabaseManager.getInstance().getDBNorteTorHelper().getVehicleDao();
        assertEquals(1, vehicles.queryForEq("idVehicle", 301).size());

        push("DISPLAY_MSG", 1, "Call the office");
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification message = shadowOf(notifications).getNotification(1654984);
        assertEquals("Call the office", shadowOf(message).getContentText().toString());
        message.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransMainActivity.class.getName(), shadowOf(AppTest.app()).getNextStartedActivity().getComponent().getClassName());

        push("SYNC_DATA", SynchService.SynchType.ORDER_LIST.getValue(), "9002");
        Intent sync = shadowOf(AppTest.app()).getNextStartedService();
        assertEquals(SynchService.SynchType.ORDER_UPDATE, sync.getSerializableExtra(SynchService.PARAM_SYNCH_TYPE));
        assertEquals(9002, sync.getIntExtra("idOrder", 0));

        AmazingListView list = (AmazingListView) main.findViewById(R.id.task_list_vertical_expandable_list);
        AppTest.waitFor("the four tasks listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        push("SYNC_DATA", SynchService.SynchType.ORDER_DELETE.getValue(), "9001");
        assertNull(DatabaseManager.getInstance().getDBOrder().getOrder(9001));
        AppTest.waitFor("the list without the order's two tasks", () -> list.getAdapter().getCount() == 2);

        push("SYNC_DATA", SynchService.SynchType.VEHICLE_DELETE.getValue(), "301");
        assertTrue(vehicles.queryForEq("idVehicle", 301).isEmpty());

        new File(Constants.POI_DATABASE_FULL_PATH).delete();
        push("SYNC_POI", 0, "");
        assertTrue(POIUtility.getInstance().isUpdateInProgress());
    }

    @Test
    public void tappingTheNotificationOfAPushedSyncOpensTheMainScreen() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();

        push("SYNC_DATA", SynchService.SynchType.ORDER_LIST.getValue(), "9002");
        Sync.runStartedService();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification sync = shadowOf(notifications).getNotification(123);
        assertEquals(main.getString(R.string.notificationMessageSyncRequest), shadowOf(sync).getContentText().toString());
        shadowOf(AppTest.app()).clearNextStartedActivities();
        sync.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TransMainActivity.class.getName(), shadowOf(AppTest.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A push as GCM delivers it: the c2dm RECEIVE broadcast, then the service it starts, run to its end. */
    private static void push(String command, int type, String message) {
        shadowOf(AppTest.app()).clearStartedServices();
        AppTest.app().sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("eu.nortetor")
                .putExtra("m", "[{\"idUser\":\"5001\",\"message\":\"" + message + "\",\"command\":\"" + command + "\",\"type\":\"" + type + "\"}]"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(AppTest.app()).getNextStartedService();
        assertEquals(GCMNotificationIntentService.class.getName(), intent.getComponent().getClassName());
        Service service = Robolectric.buildService(GCMNotificationIntentService.class, intent).create().startCommand(0, 1).get();
        AppTest.waitFor("the push to be handled", () -> shadowOf(service).isStoppedBySelf());
    }
}
