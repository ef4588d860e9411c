package eu.nortetor.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Base64;
import android.widget.ListView;

import com.android.internal.telephony.ISms;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Task;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;
import eu.nortetor.sms.converters.SmsPairsConverter;
import eu.nortetor.synch.Sync;
import eu.nortetor.tasks.TaskDetailsFragment;
import eu.nortetor.tasks.TaskListVerticalFragment;
import eu.nortetor.tracking.GPSDataCollectorServiceTest;
import standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    private static final String DISPATCHER = SMSSendTools.SMS_API_PHONE_NUMBER;

    /** A phone with an SMS service (Robolectric has none, so SmsManager would refuse to divide a text). */
    @Before
    public void phoneWithSms() {
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDelegatingProxy(ISms.class, new Object() {
            public IBinder asBinder() {
                return new Binder();
            }
        }));
    }

    /** The dispatcher's SMS: the pairs in Base64, filled up to an SMS API message's length after "nill". */
    static String fromDispatcher(String pairs) throws Exception {
        StringBuilder text = new StringBuilder(SmsPairsConverter.comressSMS(pairs).replace("\n", "")).append("nill");
        while (text.length() < 150) {
            text.append('0');
        }
        return text.toString();
    }

    /** An SMS as the phone receives it: its parts as the sender's SmsManager divides them, each a PDU, in one SMS_RECEIVED. */
    static void receive(String from, String text) {
        List<String> parts = SmsManager.getDefault().divideMessage(text);
        Object[] pdus = new Object[parts.size()];
        for (int i = 0; i < pdus.length; i++) {
            byte[] tpdu = SmsMessage.getSmsPdu(SmsManager.getDefaultSmsSubscriptionId(), SmsManager.STATUS_ON_ICC_READ,
                    null, from, parts.get(i), System.currentTimeMillis()).encodedMessage;
            pdus[i] = ByteBuffer.allocate(tpdu.length + 1).put((byte) 0).put(tpdu).array(); // no service centre address
        }
        AppTest.app().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SmsService that the app asked to start (other services are not this test's), to the end of its work. */
    static void runSmsService() {
        Intent intent;
        do {
            AppTest.waitFor("the SMS service's start", () -> shadowOf(AppTest.app()).peekNextStartedService() != null);
            intent = shadowOf(AppTest.app()).getNextStartedService();
        } while (!SmsService.class.getName().equals(intent.getComponent().getClassName()));
        Service service = Robolectric.buildService(SmsService.class, intent).create().startCommand(0, 1).get();
        AppTest.waitFor("the SMS service", () -> shadowOf(service).isStoppedBySelf());
    }

    /** The text of the last SMS the app sent, to the API number. */
    static String sent() {
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(DISPATCHER, sms.getDestinationAddress());
        return String.join("", sms.getParts());
    }

    static Notification notification(int id) {
        return shadowOf((NotificationManager) AppTest.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    static void offline() {
        shadowOf((ConnectivityManager) AppTest.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void anOrderFromTheDispatcherIsStoredAndListed() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> tasksListed(main) > 0);
        int listed = tasksListed(main);
        shadowOf(AppTest.app()).clearStartedServices();

        receive(DISPATCHER, fromDispatcher("0iO~9500|iT~9600|tt~loading|d~" + System.currentTimeMillis() / 100000
                + "|cn~Kappa|str~Legnicka|nr~12|pc~50-001|ci~Wroclaw|co~PL|st~480|et~600|iU~5001|un~Anna|us~Nowak|iOF~115|uNL~1|up~600100200"));
        runSmsService();

        Task task = DatabaseManager.getInstance().getDBTask().getTaskWithOrder(9600);
        assertEquals(9500, task.getOrder().getIdOrder());
        assertEquals("Wroclaw", task.getCity());
        assertEquals(5001, task.getOrder().getExecutePerson().getIdTransUser());
        assertEquals("Nowak", task.getOrder().getContactPerson().getSurname());
        assertNotNull(notification(321655));
        AppTest.waitFor("the new task in the list", () -> tasksListed(main) > listed);
    }

    private static int tasksListed(Activity main) {
        ListView list = (ListView) main.findViewById(R.id.task_list_vertical_expandable_list);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void anSmsFromAnotherNumberOrForAnotherUserIsIgnored() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        AppTest.launch();
        shadowOf(AppTest.app()).clearStartedServices();
        String order = "0iO~9500|iT~9600|tt~loading|ci~Wroclaw|iU~";

        receive("+15550100001", fromDispatcher(order + "5001"));
        assertNull(shadowOf(AppTest.app()).peekNextStartedService());

        receive(DISPATCHER, fromDispatcher(order + "5002"));
        runSmsService();
        assertNull(DatabaseManager.getInstance().getDBTask().getTaskWithOrder(9600));
    }

    @Test
    public void aLocationRequestIsAnsweredThroughTheSync() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        ActivityController<? extends Activity> main = AppTest.launch();
        GPSDataCollectorServiceTest.drive(main);
        main.pause(); // the driver is in another app

        receive(DISPATCHER, fromDispatcher("1OUn~Anna Nowak|Ui~5001"));
        runSmsService();
        Notification request = notification(321656);
        main.newIntent(shadowOf(request.contentIntent).getSavedIntent()).resume(); // the driver taps it
        shadowOf(AppTest.app()).clearStartedServices();
        GPSDataCollectorServiceTest.fix(51.2, 17.1);

        AppTest.waitFor("the answer's sync", () -> shadowOf(AppTest.app()).peekNextStartedService() != null);
        Sync.runStartedService();
        assertEquals(51.2, StandInServer.locations().get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // and tracking goes on
        GPSDataCollectorServiceTest.fix(51.3, 17.2);
        AppTest.waitFor("the next fix tracked", () -> DatabaseManager.getInstance().getDBLocation().getAllLocations()
                .stream().anyMatch(location -> location.getLatitude() == 51.3));
    }

    @Test
    public void aLocationRequestWithGpsOffOpensTheLocationSettings() throws Exception {
        shadowOf((LocationManager) AppTest.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        Activity main = AppTest.launch().get();
        shadowOf(AppTest.app()).clearStartedServices();

        receive(DISPATCHER, fromDispatcher("1OUn~Anna Nowak|Ui~5001"));
        runSmsService();
        AppTest.waitFor("the GPS snack bar", () -> main.findViewById(eu.dorrario.R.id.snackAction) != null);
        main.findViewById(eu.dorrario.R.id.snackAction).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(SmsReceiveLocationRequestBroadcastReceiver.GPS_SETTINGS_REQUEST_CODE, settings.requestCode);
    }

    @Test
    public void aTaskEventGoesBySmsWhenOffline() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the task list", () -> MainMenuFragmentTest.content(main) instanceof TaskListVerticalFragment);
        shadowOf(AppTest.app()).clearStartedServices();
        offline();
        main.switchContent(TaskDetailsFragment.newInstance(7001));
        AppTest.waitFor("the task details", () -> main.findViewById(R.id.tsTaskDetailsButton) != null);

        main.findViewById(R.id.tsTaskDetailsButton).findViewById(R.id.btTransScroll).performClick();
        AppTest.waitFor("the SMS question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runSmsService();

        String pairs = new String(Base64.decode(sent(), Base64.DEFAULT), "UTF-8");
        assertTrue(pairs, pairs.startsWith("1it~7001|t~"));
        assertTrue(pairs, pairs.contains("|io~9001|itu~5001|iof~115"));
    }

    @Test
    public void sendMyLocationFromTheSettingsGoesBySmsWhenOffline() throws Exception {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        ActivityController<? extends Activity> main = AppTest.launch();
        GPSDataCollectorServiceTest.drive(main);
        MainMenuFragmentTest.select((TransMainActivity) main.get(), "Settings");
        offline();
        ShadowSystemClock.advanceBy(Duration.ofHours(1)); // the phone has been on for an hour

        main.get().findViewById(R.id.bt_settings_sendmylocalization).performClick();
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // by SMS
        shadowOf(Looper.getMainLooper()).idle();
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        shadowOf(AppTest.app()).clearStartedServices();
        GPSDataCollectorServiceTest.fix(51.2, 17.1);
        runSmsService();

        eu.nortetor.db.model.Location stored = DatabaseManager.getInstance().getDBLocation().getAllLocations().get(0);
        assertEquals(SmsPairsConverter.comressSMS(new SmsPairsConverter().convertLocationToSms(stored)), sent());
        assertEquals(5001, stored.getIdUser());
    }
}
