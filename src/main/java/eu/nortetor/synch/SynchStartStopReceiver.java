package eu.nortetor.synch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Broadcast receiver that enables/disables the repeating alarm
 * which starts the background sync service
 */
public class SynchStartStopReceiver extends BroadcastReceiver {

    public static final String RECEIVER_NAME = "eu.nortetor.synch.SynchStartupReceiver";

    private static final int REQUEST_CODE = 20001;

    public static final String REVEIVER_PARAM_METHOD = "method";

    /**
     * Held only in memory. After the process restarts it is null, and the cancel branch
     * rebuilds the matching PendingIntent.
     */
    private static PendingIntent previousCall = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Stops the alarm only when "method" is present and equals 0. Any
        // other intent (re)starts it.
        if(intent.hasExtra(REVEIVER_PARAM_METHOD)
                    && intent.getIntExtra(REVEIVER_PARAM_METHOD, 0) == 0) {
            if(previousCall == null) {
                previousCall = PendingIntent.getService(context, REQUEST_CODE, new Intent(context, SynchService.class), PendingIntent.FLAG_UPDATE_CURRENT);
            }
            alarm.cancel(previousCall);
        } else {
            Calendar cal = Calendar.getInstance();
            // The first run is 300000 ms (5 minutes) from now, and the alarm then repeats every 5
            // minutes.
            cal.add(Calendar.MILLISECOND, 300000);

            Intent synchIntent = new Intent(context, SynchService.class);
            PendingIntent pintent = PendingIntent.getService(context, REQUEST_CODE, synchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Cancelling the old alarm first leaves only one repeating alarm scheduled.
            if(previousCall != null){
                alarm.cancel(previousCall);
            }

            alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 300000, pintent);
            previousCall = pintent;
        }
    }
}
