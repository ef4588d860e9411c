package eu.nortetor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.sms.SMSDirection;
import eu.nortetor.sms.SMSSendTools;
import eu.nortetor.sms.SmsService;
import eu.nortetor.sms.TransSms;
import eu.transmessenger.EventData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDetailsFragmentTest {

    @After
    public void leave() {
        Driver.leave();
    }

    @Test
    public void showsTheTaskAndItsOrderAndMarksItReviewed() {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        Driver.rows(main, 4);
        View details = Driver.open(main, 7001).getView();
        assertEquals("Huta Śląska S.A.\nul. Strzegomska 140, 54-432 Wrocław\r\nGate 3, ramp B", text(details, R.id.tvTaskDetailsTextAddress));
        assertEquals("Today, 08:00 - 10:00", text(details, R.id.tvTaskDetailsTextTimeInterval));
        assertEquals("Ask for the weighing slip", text(details, R.id.tvTaskDetailsTextRemarks));
        assertEquals(View.GONE, details.findViewById(R.id.tvTaskDetailsTextTaskActivity).getVisibility());
        assertEquals("Steel coils", text(details, R.id.tvOrderDetailsPopupLoadName));
        assertEquals("Full truck load", text(details, R.id.tvTaskDetailsTextTypeOfLoading));
        assertEquals("Curtainsider", text(details, R.id.tvTaskDetailsTextBodyType));
        assertEquals("Lashing straps", text(details, R.id.tvTaskDetailsTextRequirements));
        assertEquals("Anna Wiśniewska", text(details, R.id.tvTaskDetailsContactPersonName));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btTaskDetailsCall).getVisibility());

        Marker marker = null;
        for (Layer layer : find(details, MapView.class).getLayerManager().getLayers()) {
            marker = layer instanceof Marker ? (Marker) layer : marker;
        }
        assertEquals(51.1234, marker.getLatLong().latitude, 1e-4);
        assertEquals(16.9876, marker.getLatLong().longitude, 1e-4);
        assertTrue(DatabaseManager.getInstance().getDBTask().getTaskWithOrder(7001).isUserReviewed());
    }

    @Test
    public void acceptanceAndArrivalAreStoredOnceSentToTheServerAndToTheDispatcher() throws Exception {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        List<EventData> messages = AppTest.messenger();
        Driver.rows(main, 4);
        View details = Driver.open(main, 7001).getView();

        details.findViewById(R.id.btTransScroll).performClick();
        AppTest.waitFor("the acceptance to be stored", () -> queued("TaskAcceptance") == 1);
        assertEquals(1, events(7001, Task.EventTypes.TASK_ACCEPTANCE));
        assertNull(DatabaseManager.getInstance().getDBTask().getTaskWithOrder(7002).getUserAcceptanceTime());
        Driver.sync();
        JsonObject task = Driver.serverTask(9001, 7001);
        assertTrue(task.has("acceptanceTime"));
        assertEquals(Task.EventTypes.TASK_ACCEPTANCE, serverEvents(task).get(0));
        AppTest.waitFor("the message to the dispatcher", () -> messages.size() == 1);
        assertEquals("115-1", messages.get(0).getmMsgReceiverTransId());

        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        details.findViewById(R.id.tsTaskDetailsTwoButtonsLoadingUnloading).findViewById(R.id.btTransScrollLeft).performClick();
        AppTest.waitFor("the question about SMS", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && main.getString(R.string.SMSSettingDialogHeader).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TransSms sms = null;
        for (Intent started : shadowOf(AppTest.app()).getAllStartedServices()) {
            sms = new ComponentName(AppTest.app(), SmsService.class).equals(started.getComponent())
                    ? (TransSms) started.getParcelableExtra("INTENT_SMS_MESSAGE") : sms;
        }
        assertEquals(SMSDirection.OUT, sms.direction);
        assertEquals(SMSSendTools.SMS_API_PHONE_NUMBER, sms.number);
        assertEquals(1, events(7001, Task.EventTypes.REPORT_ENTRY));
        assertTrue(text(details, R.id.tvTaskDetailsTextTaskActivity).contains("loading"));

        shadowOf(network).setActiveNetworkInfo(online);
        Driver.sync();
        assertEquals(Task.EventTypes.REPORT_ENTRY, serverEvents(Driver.serverTask(9001, 7001)).get(1));
        assertEquals(2, messages.size());
    }

    @Test
    public void anOrderDeletedByTheServerSendsTheDriverBackToTheList() {
        TransMainActivity main = Driver.start("115-76", "kierowca1", TaskListVerticalFragment.class);
        Driver.rows(main, 4);
        Driver.open(main, 7001);
        AppTest.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("m", "[{\"idUser\":\"5001\",\"message\":\"9001\",\"command\":\"SYNC_DATA\",\"type\":\"9\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.runNextStartedService();
        AppTest.waitFor("the task list", () -> Driver.content(main) instanceof TaskListVerticalFragment);
        Driver.rows(main, 2);
    }

    private static long queued(String table) throws Exception {
        return DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().queryBuilder()
                .where().eq("tableName", table).countOf();
    }

    private static int events(int idTask, String type) {
        int count = 0;
        for (TaskEvent event : DatabaseManager.getInstance().getDBTaskEvent().getAll()) {
            count += event.getIdTask() == idTask && event.getEventType().equals(type) ? 1 : 0;
        }
        return count;
    }

    private static List<String> serverEvents(JsonObject task) {
        List<String> types = new ArrayList<>();
        for (JsonElement event : task.getAsJsonArray("TaskEvents")) {
            types.add(event.getAsJsonObject().get("eventType").getAsString());
        }
        return types;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
