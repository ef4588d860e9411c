/*
 * Starts SynchService right away through AlarmManager: an RTC_WAKEUP alarm at time 0 is already
 * past, so it fires at once. Request code 20000 with FLAG_UPDATE_CURRENT reuses one PendingIntent
 * slot.
 */
package eu.nortetor.synch;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class SynchServiceStartImmediately {
	private static final int REQUEST_CODE = 20000;

	public void startService(Context context){
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent synchIntent = new Intent(context, SynchService.class);

        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_CODE, synchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarm.set(AlarmManager.RTC_WAKEUP, 0, pIntent);
	}
}
