package eu.nortetor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.gcm.GCMManager;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;
import eu.nortetor.synch.SynchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void lossShowsTheBarAndReturnSyncsAtOnce() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        MainMenuFragmentTest.select(main, "Settings");
        // An id from an earlier registration that the server has not been told of yet.
        final GCMManager gcm = GCMManager.getInstance(main);
        gcm.storeRegistrationId("device-1");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectivityChanged();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvBottomNoInternetInfo).getVisibility());
        assertFalse(main.findViewById(R.id.bt_settings_sync_now).isEnabled());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        connectivityChanged();
        assertEquals(View.GONE, main.findViewById(R.id.tvBottomNoInternetInfo).getVisibility());
        assertTrue(main.findViewById(R.id.bt_settings_sync_now).isEnabled());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertTrue("no immediate sync", shadowOf(alarms).getScheduledAlarms().stream().anyMatch(alarm -> alarm.triggerAtTime == 0
                && shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SynchService.class.getName())));
        AppTest.waitFor("the server to have the registration id", () -> main.getSharedPreferences("GCMManager", Context.MODE_PRIVATE).getBoolean(GCMManager.SERVER_INFORMED_ID, false));
    }

    private static void connectivityChanged() {
        AppTest.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
