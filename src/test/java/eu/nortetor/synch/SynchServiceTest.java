package eu.nortetor.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.RequestQueue;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RestRequest;
import eu.nortetor.AppTest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.library.TransUtility;
import eu.nortetor.profile.vehicles.VehicleChangeObject;
import eu.nortetor.rest.RequestBroadcastReceiver;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService.SynchType;
import standin.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The sync jobs, run as the app runs them: SynchService from the app's broadcast, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SynchServiceTest {

    private DatabaseManager db;

    @Before
    public void setUp() {
        db = DatabaseManager.getInstance();
    }

    /** A listener as the screens register it, keeping the sync types it hears. */
    private static List<SynchType> listen() {
        List<SynchType> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(AppTest.app()).registerReceiver(
                new SynchResponseReceiver((type, data) -> heard.add(type)), new IntentFilter(SynchResponseReceiver.RECEIVER_NAME));
        return heard;
    }

    private List<Integer> orderIds() {
        List<Integer> ids = new ArrayList<>();
        for (Order order : db.getDBOrder().getOrdersByUserId(5001)) {
            ids.add(order.getIdOrder());
        }
        return ids;
    }

    private List<String> plates() {
        List<String> plates = new ArrayList<>();
        for (Vehicle vehicle : db.getDBVehicles().getOfficeVehicles(Constants.getInstance().getCurrnetUser().getTransUser().getOffice())) {
            plates.add(vehicle.getRegistrationPlate());
        }
        plates.sort(null);
        return plates;
    }

    @Test
    @Config(qualifiers = "pl")
    public void orderSyncStoresTheUsersOrdersAndLaterWhatChanged() {
        Sync.logIn("115-76", "kierowca1");
        Context app = AppTest.app();
        long monthAgo = System.currentTimeMillis() / 1000 - 30 * 24 * 3600;
        TransUtility.setOrdersSynchronizationTime(app, monthAgo);
        AtomicBoolean received = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> confirmation =
                request -> received.compareAndSet(false, request.getUrl().contains("/drive/orders/reciveConfirmation"));
        RestRequest.getInstance().getQueue().addRequestFinishedListener(confirmation);

        Sync.run(SynchType.ORDER_LIST, null);

        // Since the last sync a month ago: the active orders and the one archived 12 days ago.
        assertEquals(Arrays.asList(9001, 9002, 9003), orderIds());
        Order order = db.getDBOrder().getOrder(9001);
        assertEquals(2, order.getTasks().size());
        assertEquals(1, order.getCargoes().size());
        OrderBodies body = order.getBodies().iterator().next();
        assertEquals("Plandeka", body.getDictionaryVehicleBody().getLabel());
        assertEquals(2, db.getDBTask().getTaskWithOrder(7005).getTaskEvents().size());
        long lastSync = app.getSharedPreferences("Td2", Context.MODE_PRIVATE).getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateOrders(), 0);
        assertTrue(lastSync > monthAgo);
        assertEquals(0, db.getDBTask().getTaskWithOrder(7003).getIdConfirmationTask());

        // The server numbers the tasks of the orders it was told were received.
        AppTest.waitFor("the receive confirmation", received::get);
        RestRequest.getInstance().getQueue().removeRequestFinishedListener(confirmation);
        Sync.run(SynchType.ORDER_UPDATE, null);

        assertNotEquals(0, db.getDBTask().getTaskWithOrder(7003).getIdConfirmationTask());
        assertNotNull(db.getDBOrder().getOrder(9002).getReceivedOnMobile());
    }

    @Test
    public void officeVehiclesAndTheProfileAreStoredAndUpdated() throws Exception {
        Sync.logIn("115-76", "kierowca1");
        List<SynchType> heard = listen();
        TransUser stale = db.getDBUsers().findUserByTransIdUser(5001);
        stale.setPhone("+48 111 111 111");
        db.getDBNorteTorHelper().getTransUserDao().update(stale);

        Sync.run(SynchType.NORMAL, null);
        AppTest.waitFor("the vehicles", () -> heard.contains(SynchType.OFFICE_VEHICLES));

        TransUser profile = db.getDBUsers().findUserByTransIdUser(5001);
        assertEquals("+48 600 100 200", profile.getPhone());
        assertNotNull(profile.getPicture());
        // Only the vehicle changed in the last week.
        assertEquals(Arrays.asList("DW 54321"), plates());

        heard.clear();
        Sync.run(SynchType.OFFICE_VEHICLES, null);
        AppTest.waitFor("the vehicles", () -> heard.contains(SynchType.OFFICE_VEHICLES));
        assertEquals(Arrays.asList("DW 12345", "DW 54321"), plates());
    }

    @Test
    public void queuedChangesAreSentAndLeaveTheQueue() throws Exception {
        Sync.logIn("115-76", "kierowca1");
        Sync.run(SynchType.ORDER_LIST, null);
        DatabaseManager.TaskDB tasks = db.getDBTask();
        TaskEvent arrival = TaskEvent.prepareTaskEvent("LbGeoStatReportEntry", tasks.getTaskWithOrder(7001));
        assertTrue(db.getDBTaskEvent().addTaskEvent(arrival, Sync.photo("arrival.jpg")));
        assertTrue(tasks.acceptTask(tasks.getTaskWithOrder(7001)));
        Task unloaded = tasks.getTaskWithOrder(7002);
        unloaded.setUserConfirmationTime(new Date());
        assertTrue(tasks.confirmTask(unloaded, Sync.photo("cmr.jpg")));
        Vehicle truck = new Vehicle();
        truck.setRegistrationPlate("DW 777");
        truck.setOffice(Constants.getInstance().getCurrnetUser().getTransUser().getOffice());
        truck.setPicture(Sync.photo("truck.jpg").get(0));
        assertTrue(db.getDBVehicles().addNew(truck));
        TransUser profile = db.getDBUsers().findUserByTransIdUser(5001);
        profile.setPhone("+48 600 999 000");
        db.getDataSynchDB().addDataSynch(profile.getIdTransUser(), DataSynch.Type.UPDATE, profile);
        DataSynch driven = db.getDataSynchDB().addDataSynch(302, DataSynch.Type.UPDATE,
                new VehicleChangeObject(302, System.currentTimeMillis()), Vehicle.changeVehicleTableName);
        Sync.run(SynchType.FIRST_LOGIN, null);
        // The event, acceptance, confirmation and vehicle, three photos, profile, driven vehicle, SMS.
        assertEquals(10, db.getDBNorteTorHelper().getDataSynchDao().countOf());

        Bundle one = new Bundle();
        one.putInt(SynchService.PARAM_DATA_SYNCH_ID, driven.getId());
        Sync.run(SynchType.IMMEDIATE, one);
        assertNull(db.getDBNorteTorHelper().getDataSynchDao().queryForId(driven.getId()));
        assertEquals(9, db.getDBNorteTorHelper().getDataSynchDao().countOf());

        Sync.run(SynchType.DATASYNC, null);

        assertEquals(0, db.getDBNorteTorHelper().getDataSynchDao().countOf());
        // What the server answered is kept.
        assertNotNull(db.getDBTaskEvent().getById(arrival.getIdTaskEvent()).getServerSaveTime());
        Vehicle sent = db.getDBNorteTorHelper().getVehicleDao().queryForId(truck.getIdVehicleLocal());
        assertNotNull(sent.getIdVehicle());
        assertEquals("+48600999000", db.getDBUsers().findUserByTransIdUser(5001).getPhone());
    }

    @Test
    public void storedLocationsAreSentAndRemoved() {
        Sync.logIn("115-76", "kierowca1");
        for (int i = 0; i < 3; i++) {
            Location fix = new Location();
            fix.setIdUser(5001);
            fix.setIdVehicle(301);
            fix.setIdOffice(115);
            fix.setLatitude(51.1 + i / 100.0);
            fix.setLongitude(17.03);
            fix.setCreated(new Date());
            assertTrue(db.getDBLocation().addLocation(fix));
        }

        Sync.run(SynchType.LOCATIONS, null);

        assertTrue(db.getDBLocation().getAllLocations().isEmpty());
        assertEquals(3, StandInServer.locations().size());
        assertEquals(51.12, StandInServer.locations().get(2).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void theSyncBroadcastKeepsTheDeviceAwakeUntilTheSyncEnds() {
        Sync.logIn("115-76", "kierowca1");

        SynchService.start(AppTest.app(), SynchType.LOCATIONS);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock != null && lock.isHeld());

        Sync.runStartedService().destroy();
        assertFalse(lock.isHeld());
    }

    public static ShadowAlarmManager.ScheduledAlarm syncAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (SynchService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theRepeatingAlarmSyncsAndTellsTheListeners() throws Exception {
        Sync.logIn("115-76", "kierowca1");
        List<SynchType> heard = listen();
        NorteTorApplication app = (NorteTorApplication) AppTest.app();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        app.runSynchService();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = syncAlarm(alarms);
        assertEquals(300000, alarm.interval);

        alarm.operation.send();
        Sync.runStartedService();
        AppTest.waitFor("the order list broadcast", () -> heard.contains(SynchType.ORDER_LIST));
        assertEquals(Arrays.asList(9001, 9002), orderIds());

        app.stopSynchService();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(syncAlarm(alarms));

        // After a restart the receiver no longer holds the alarm that the system still has.
        app.runSynchService();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(SynchStartStopReceiver.class, "previousCall", null);
        app.stopSynchService();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(syncAlarm(alarms));
    }

    /** Logs in with an access token that the server lets expire after 3 s, and lets it expire. */
    private static String logInUntilTheTokenExpires() throws InterruptedException {
        System.setProperty("standin.tokenSeconds", "3");
        try {
            Sync.logIn("115-76", "kierowca1");
        } finally {
            System.clearProperty("standin.tokenSeconds");
        }
        Thread.sleep(4000);
        return AccountManager.get(AppTest.app()).peekAuthToken(AuthConstants.getCurrentAccount(AppTest.app()), "Bearer");
    }

    @Test
    @Config(shadows = Sync.AuthenticatingAccountManager.class)
    public void anExpiredTokenIsRefreshedThroughTheAccount() throws Exception {
        String expired = logInUntilTheTokenExpires();

        Sync.run(SynchType.ORDER_LIST, null);

        assertEquals(Arrays.asList(9001, 9002), orderIds());
        assertNotEquals(expired, Constants.getInstance().getCurrnetUser().getAccessToken());
    }

    @Test
    @Config(shadows = Sync.AuthenticatingAccountManager.class)
    public void aRefusedRefreshIsBroadcastAsAnAuthenticationError() throws Exception {
        logInUntilTheTokenExpires();
        AccountManager.get(AppTest.app()).setUserData(AuthConstants.getCurrentAccount(AppTest.app()), "REFRESH_TOKEN", "revoked");
        List<Bundle> errors = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(AppTest.app()).registerReceiver(new RequestBroadcastReceiver(errors::add),
                new IntentFilter(RequestBroadcastReceiver.BROADCAST_FILTER));

        Sync.run(SynchType.ORDER_LIST, null);
        AppTest.waitFor("the authentication error", () -> errors.size() == 2);

        assertTrue(orderIds().isEmpty());
        assertEquals("115-76", errors.get(0).getString(RequestBroadcastReceiver.BROADCAST_PARAM_USER));
        assertEquals(RequestBroadcastReceiver.INVALID_REFRESH_TOKEN_TYPE, errors.get(0).getInt(RequestBroadcastReceiver.BROADCAST_PARAM_TYPE));
        assertEquals(RequestBroadcastReceiver.INVALID_REQUEAST_TYPE, errors.get(1).getInt(RequestBroadcastReceiver.BROADCAST_PARAM_TYPE));
    }
}
