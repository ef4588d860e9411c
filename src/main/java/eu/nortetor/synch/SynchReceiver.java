/*
 * Forwards each broadcast to SynchService with all its extras, using startWakefulService so a wake
 * lock is held until the service completes that wakeful intent.
 */
package eu.nortetor.synch;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class SynchReceiver extends WakefulBroadcastReceiver {

    public static final String RECEIVER_NAME = "eu.nortetor.synch.SynchReceiver";
	
	public SynchReceiver() {		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent synchIntent = new Intent(context, SynchService.class);
        synchIntent.putExtras(intent);
        startWakefulService(context, synchIntent);
	}
}
