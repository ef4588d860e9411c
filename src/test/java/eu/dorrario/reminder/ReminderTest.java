package eu.dorrario.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import eu.nortetor.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /** A caller's reminders, as an app using the library writes them. */
    public static class Reminders extends ReminderService {
        static final List<String> reminded = new ArrayList<>();

        public Reminders() {
            super("Reminders");
        }

        @Override
        protected void onFirstRemind(Intent intent) {
            reminded.add("first");
        }

        @Override
        protected void onSecondRemind(Intent intent) {
            reminded.add("second");
        }
    }

    @Test
    public void enableArmsTheFirstReminderWhichArmsTheSecondThenStops() {
        // the caller's manifest declares its service for the reminder actions
        ComponentName service = new ComponentName(AppTest.app(), Reminders.class);
        ShadowPackageManager packages = shadowOf(AppTest.app().getPackageManager());
        packages.addServiceIfNotPresent(service);
        IntentFilter actions = new IntentFilter(ReminderService.FIRST_REMIND_ACTION);
        actions.addAction(ReminderService.SECOND_REMIND_ACTION);
        packages.addIntentFilterForService(service, actions);
        Reminders.reminded.clear();

        new ReminderServiceHelper(AppTest.app()).enable();
        remindAfter(21, "first");
        remindAfter(5, "first", "second");
        assertNull("still armed", reminder());
    }

    @Test
    public void disableAfterTheAppRestartedStopsTheArmedReminder() {
        new ReminderServiceHelper(AppTest.app()).enable();
        AppTest.waitFor("the reminder to be armed", () -> reminder() != null);

        // the next start of the app, in a new process, keeps the alarm but not what armed it
        ReflectionHelpers.setStaticField(ReminderBroadcastReceiver.class, "taskPendingIntent", null);
        new ReminderServiceHelper(AppTest.app()).disable();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("still armed", reminder());
    }

    /** The reminder armed for the given days ahead at 9 o'clock, as its alarm fires it. */
    private static void remindAfter(int days, String... reminded) {
        AppTest.waitFor("the reminder to be armed", () -> reminder() != null); // the service arms the next after its callback
        ScheduledAlarm alarm = reminder();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, days);
        Calendar armed = Calendar.getInstance();
        armed.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(at.get(Calendar.DAY_OF_YEAR), armed.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, armed.get(Calendar.HOUR_OF_DAY));

        shadowOf(AppTest.app()).clearStartedServices();
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.runNextStartedService();
        AppTest.waitFor("the reminder", () -> Reminders.reminded.size() == reminded.length);
        assertEquals(List.of(reminded), Reminders.reminded);
    }

    private static ScheduledAlarm reminder() {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (ReminderServiceWakefulBroadcastReceiver.class.getName().equals(target.getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf(AppTest.app().getSystemService(AlarmManager.class));
    }
}
