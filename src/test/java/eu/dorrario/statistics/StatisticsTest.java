package eu.dorrario.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.TrafficStats;
import android.os.Looper;

import com.appsee.Appsee;
import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.analytics.Tracker;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.aboutApplication.AboutApplicationFragment;
import eu.nortetor.library.TransMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StatisticsTest.DeviceTrafficStats.class)
public class StatisticsTest {

    /** The device's byte counters for the app, since boot. */
    @Implements(TrafficStats.class)
    public static class DeviceTrafficStats {
        static long received;
        static long sent;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return received;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return sent;
        }
    }

    @Test
    public void theDailyTrafficReportRunsAtMidnightAndReArmsItself() {
        DeviceTrafficStats.received = 1000;
        DeviceTrafficStats.sent = 200;
        Tracker tracker = NorteTorStatistics.getTracker();
        tracker.hits.clear();

        runReport();
        assertEquals("the first run only takes the baseline", 0, tracker.hits.size());
        DeviceTrafficStats.received = 1500;
        DeviceTrafficStats.sent = 260;
        runReport();
        assertEquals("500", hit(tracker, ConstantsGAStatistics.TRANSFER_DATA_RECEIVED).get("value"));
        assertEquals("60", hit(tracker, ConstantsGAStatistics.TRANSFER_DATA_TRANSMIT).get("value"));
        assertEquals("TrafficStats", hit(tracker, ConstantsGAStatistics.TRANSFER_DATA_TRANSMIT).get("category"));
        assertTrue("not re-armed", report() != null);

        // the device restarted, so its counters began again from zero: the report gives the usage since boot
        DeviceTrafficStats.received = 300;
        DeviceTrafficStats.sent = 40;
        tracker.hits.clear();
        runReport();
        assertEquals("300", hit(tracker, ConstantsGAStatistics.TRANSFER_DATA_RECEIVED).get("value"));
        assertEquals("40", hit(tracker, ConstantsGAStatistics.TRANSFER_DATA_TRANSMIT).get("value"));
    }

    @Test
    public void screensClicksAndFeedbackReachTheStatisticsAndFeedbackServices() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        Apptentive.records.clear();
        Appsee.records.clear();
        Tracker tracker = NorteTorStatistics.getTracker();
        tracker.hits.clear();
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        main.switchContent(new AboutApplicationFragment());
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tvAboutAppSendFeedback).performClick();

        assertTrue(Apptentive.records.contains("engage: ActivityStart - " + TransMainActivity.class.getName()));
        assertTrue(Apptentive.records.contains("engage: Fragment start - " + AboutApplicationFragment.class.getName()));
        assertTrue(Apptentive.records.contains("showMessageCenter: " + Apptentive.personData));
        assertEquals("Jan Kowalski", Apptentive.personData.get("name"));
        assertEquals("115-76", Apptentive.personData.get("transId"));
        assertTrue(Appsee.records.contains("startScreen: AboutApplicationFragment"));
        boolean screenSeen = false;
        for (Map<String, String> hit : tracker.hits) {
            screenSeen |= ("Activity Start~" + TransMainActivity.class.getName()).equals(hit.get("screenName"));
        }
        assertTrue(screenSeen);
    }

    /** Fires the report's alarm, as at midnight; it must be armed for the coming midnight. */
    private static void runReport() {
        ScheduledAlarm alarm = report();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(0, at.get(Calendar.HOUR_OF_DAY));
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScheduledAlarm report() {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (StatisticsBroadcast.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static Map<String, String> hit(Tracker tracker, String action) {
        for (Map<String, String> hit : tracker.hits) {
            if (action.equals(hit.get("action"))) {
                return hit;
            }
        }
        throw new AssertionError("no " + action + " in " + tracker.hits);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(AppTest.app().getSystemService(AlarmManager.class));
    }
}
