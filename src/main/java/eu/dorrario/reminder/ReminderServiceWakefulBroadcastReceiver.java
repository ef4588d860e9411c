package eu.dorrario.reminder;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Wakeful receiver that starts the reminder service for the received action
 */

public class ReminderServiceWakefulBroadcastReceiver extends WakefulBroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action is copied, so the action alone decides which of this app's services
        // handles it; extras are dropped.
        Intent taskIntent = new Intent(intent.getAction()).setPackage(context.getPackageName());
        taskIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Holds a wake lock until the service calls completeWakefulIntent.
        startWakefulService(context, taskIntent);
    }
}
