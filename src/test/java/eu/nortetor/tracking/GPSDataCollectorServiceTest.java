package eu.nortetor.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import eu.nortetor.AppTest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchService;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GPSDataCollectorServiceTest {

    /**
     * The tracking service that the main screen started, run and bound as Android runs it (Robolectric
     * connects a bind only to a binder it was given, so the screen binds again on its next resume),
     * with the driver at the wheel of vehicle 301, picked as the vehicle list picks it.
     */
    public static void drive(ActivityController<? extends Activity> main) {
        Application app = AppTest.app();
        Intent started = null;
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(GPSDataCollectorService.class.getName())) {
                started = intent;
            }
        }
        GPSDataCollectorService service = Robolectric.buildService(GPSDataCollectorService.class, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSDataCollectorService.class), service.onBind(started));
        main.pause().resume();
        shadowOf(app).clearStartedServices();
        Sync.run(SynchService.SynchType.OFFICE_VEHICLES, null);
        AppTest.waitFor("the office vehicles", () -> vehicle(301) != null);
        Constants.getInstance().getCurrnetUser().setDrivenVehicle(vehicle(301));
    }

    private static Vehicle vehicle(int id) {
        for (Vehicle vehicle : DatabaseManager.getInstance().getDBVehicles().getOfficeVehicles(Constants.getInstance().getCurrnetUser().getTransUser().getOffice())) {
            if (vehicle.getIdVehicle() != null && vehicle.getIdVehicle() == id) {
                return vehicle;
            }
        }
        return null;
    }

    /** A fix of the GPS receiver, as LocationManager delivers it, after what was under way. */
    public static void fix(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) AppTest.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void eachFixIsStoredForTheDriverAndTheSyncSendsIt() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        drive(AppTest.launch());

        fix(51.1, 17.03);

        AppTest.waitFor("the stored fix", () -> DatabaseManager.getInstance().getDBLocation().getAllLocations().size() == 1);
        eu.nortetor.db.model.Location stored = DatabaseManager.getInstance().getDBLocation().getAllLocations().get(0);
        assertEquals(5001, stored.getIdUser());
        assertEquals(301, stored.getIdVehicle(), 0);
        Sync.run(SynchService.SynchType.LOCATIONS, null);
        AppTest.waitFor("the sent fix", () -> DatabaseManager.getInstance().getDBLocation().getAllLocations().isEmpty());
        assertEquals(1, StandInServer.locations().size());
        assertEquals(17.03, StandInServer.locations().get(0).getAsJsonObject().get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void onAPhoneWithNoLocationProviderTheServiceStopsQuietly() {
        LocationManager locations = (LocationManager) AppTest.app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new ArrayList<>(locations.getAllProviders())) {
            shadowOf(locations).removeProvider(provider);
        }
        ServiceController<GPSDataCollectorService> service = Robolectric.buildService(GPSDataCollectorService.class).create();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
