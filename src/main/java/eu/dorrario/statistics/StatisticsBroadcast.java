/*
 * Handles the traffic alarm. It asks InternetStats for the bytes used since the previous run,
 * reports the received and sent counts as two events, and always re-arms the alarm.
 */
package eu.dorrario.statistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatisticsBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        InternetStats internetStats = new InternetStats(context);
        TransferData transferDataStats = internetStats.dailyUsageTransfer();

        // The result is null on the first run, when only the baseline snapshot was saved, so
        // nothing is reported then.
        if (transferDataStats != null) {

            NorteTorStatistics.addGoogleEvent("TrafficStats", ConstantsGAStatistics.TRANSFER_DATA_RECEIVED, ConstantsGAStatistics.TRANSFER_DATA_RECEIVED, transferDataStats.getReceived());
            NorteTorStatistics.addGoogleEvent("TrafficStats", ConstantsGAStatistics.TRANSFER_DATA_TRANSMIT, ConstantsGAStatistics.TRANSFER_DATA_TRANSMIT, transferDataStats.getTransmit());
        }
        internetStats.setAlarm(); // schedule the next statistics run

    }
}
