/*
 * Schedules the two reminder alarms and clears them. First and Second each cancel whatever alarm
 * the shared static handle points at. They then set a one-shot wakeup alarm that later broadcasts
 * their reminder action to the wakeful receiver, which starts the service. Disable is sent the
 * stop action and cancels both reminder alarms by looking them up. Subclasses supply only the
 * action and the trigger time; the stop check in onReceive decides everything else.
 */
package eu.dorrario.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.dorrario.Log.TransLogger;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base abstract class that retrieve notifications about when is time to send reminder via service
 */

public abstract class ReminderBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP = "eu.dorrario.Reminder.STOP";
    public static final String ACTION_START = "eu.dorrario.Reminder.START";
    public static final String ACTION_FIRST_REMIND = "eu.dorrario.Reminder.FIRST_REMIND";
    public static final String ACTION_SECOND_REMIND = "eu.dorrario.Reminder.SECOND_REMIND";
    /**
     * Both reminders use one request code; their PendingIntents stay distinct only because their
     * actions differ.
     */
    private static final int TASK_CODE = 1002;

    /**
     * Static and in memory only, so after the process restarts it is null; the stop action then
     * finds the alarm by its intent, and the request code and FLAG_CANCEL_CURRENT still replace
     * the old intent.
     */
    private static PendingIntent taskPendingIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        TransLogger.getLogger().e("intent action: "+intent.getAction());

        boolean isStopIntent = ACTION_STOP.equals(intent.getAction());
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The handle is static in this base class, so First and Second share it: scheduling the
        // second reminder cancels a first alarm still held in this process.
        if (taskPendingIntent != null) alarmManager.cancel(taskPendingIntent);

        if (!isStopIntent) {
            Intent taskIntent = new Intent(context, ReminderServiceWakefulBroadcastReceiver.class);
            taskIntent.setAction(getReminderAction());

            // FLAG_CANCEL_CURRENT drops any matching earlier PendingIntent and makes a new one.
            // RTC_WAKEUP makes the one-shot alarm wake the device at the wall-clock time from
            // getTriggerAt.
            taskPendingIntent = PendingIntent.getBroadcast(context, TASK_CODE, taskIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmManager.set(AlarmManager.RTC_WAKEUP, getTriggerAt(), taskPendingIntent);
        } else {
            // Both reminder actions are cleared, because stop may arrive while either alarm is
            // pending.
            cancelReminder(context, alarmManager, ReminderService.FIRST_REMIND_ACTION);
            cancelReminder(context, alarmManager, ReminderService.SECOND_REMIND_ACTION);
            taskPendingIntent = null;
        }
    }

    private static void cancelReminder(Context context, AlarmManager alarmManager, String action) {
        Intent taskIntent = new Intent(context, ReminderServiceWakefulBroadcastReceiver.class);
        taskIntent.setAction(action);
        // FLAG_NO_CREATE returns only an existing matching PendingIntent, or null when none is
        // registered, so nothing is created just to be cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, TASK_CODE, taskIntent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return null.
            pendingIntent.cancel();
        }
    }

    protected abstract String getReminderAction();

    protected abstract long getTriggerAt();


    /**
     * First reminder: 21 days from now at 9 o'clock, for example a call on the 1st gives the 22nd.
     */
    public final static class First extends ReminderBroadcastReceiver {

        private final static int DEFAULT_TRIGGER_AT = 21; //21 dzień

        public First() {
            super();
        }

        @Override
        protected String getReminderAction() {
            return ReminderService.FIRST_REMIND_ACTION;
        }

        @Override
        protected long getTriggerAt() {

            Calendar brithday = Calendar.getInstance(TimeZone.getDefault());
            // 9 o'clock; minutes and seconds keep their current values.
            brithday.set(Calendar.HOUR_OF_DAY, 9);
            brithday.add(Calendar.DAY_OF_MONTH, DEFAULT_TRIGGER_AT);
            return brithday.getTimeInMillis();

        }
    }

    /**
     * Second reminder: 5 days from now at 9 o'clock, with minutes and seconds kept; for example, a
     * call on the 10th at 14:20 gives the 15th at 9:20.
     */
    public final static class Second extends ReminderBroadcastReceiver {

        private final static int DEFAULT_TRIGGER_AT = 5; //5 dzień

        public Second() {
            super();
        }

        @Override
        protected String getReminderAction() {
            return ReminderService.SECOND_REMIND_ACTION;
        }

        @Override
        protected long getTriggerAt() {

            Calendar brithday = Calendar.getInstance(TimeZone.getDefault());
            brithday.set(Calendar.HOUR_OF_DAY, 9);
            brithday.add(Calendar.DAY_OF_MONTH, DEFAULT_TRIGGER_AT);
            return brithday.getTimeInMillis();
        }
    }

    public final static class Disable extends ReminderBroadcastReceiver {

        public Disable() {
            super();
        }

        /**
         * ReminderService.stop sends this receiver the stop action, and for that action onReceive
         * never reads these values.
         */
        @Override
        protected String getReminderAction() {
            return null;
        }

        @Override
        protected long getTriggerAt() {
            return 0;
        }
    }

}
