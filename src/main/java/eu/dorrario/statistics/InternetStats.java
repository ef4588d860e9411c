/*
 * Measures this app's network traffic per run by keeping a JSON snapshot of its cumulative byte
 * counters in private preferences and subtracting it from fresh readings. dailyUsageTransfer
 * returns that difference and saves a new snapshot. setAlarm schedules a wakeup broadcast to
 * StatisticsBroadcast, which calls both, so each run arms the next.
 */
package eu.dorrario.statistics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.TimeZone;

public class InternetStats {


    public static final String STATISTICS_BROADCAST_ACTION = "eu.dorrario.statistics.StatisticsBroadcast";

    public static final String SHARED_PREFERENCES_NAME = "TE_LOADS_FILTER";
    public static final String TRANSFER_DATA_USAGE = "TRANSFER_DATA_USAGE";

    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private int mUid;
    Gson gson = new Gson();

    public InternetStats(Context context) {
        this.mUid = context.getApplicationInfo().uid;
        this.mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.mContext = context;
    }

    private TransferData setStats() {

        // These are cumulative bytes for this app's uid since boot, not for the day.
        long received = TrafficStats.getUidRxBytes(mUid);
        long transmit = TrafficStats.getUidTxBytes(mUid);

        return new TransferData(received, transmit);
    }

    private void saveCurrentUsage(String stats) {
        mSharedPreferences.edit().putString(TRANSFER_DATA_USAGE, stats).apply();
    }

    private String getLastUsage() {
        return mSharedPreferences.getString(TRANSFER_DATA_USAGE, "");
    }


    private String transferDataToJson(TransferData transfer) {
        return gson.toJson(transfer);
    }

    private TransferData jsonToTransferData(String json){
        return gson.fromJson(json, TransferData.class);
    }

    /**
     * Example: a snapshot of 1,000 received and 300 sent, with current counts of 1,500 and 450,
     * gives 500 and 150.
     */
    private TransferData returnDailyUsage() {
        TransferData temp = jsonToTransferData(getLastUsage());
        TransferData current = setStats();
        // Counters below the snapshot mean a reboot reset them, so usage since boot is reported.
        if (current.getReceived() < temp.getReceived() || current.getTransmit() < temp.getTransmit()) {
            return current;
        }
        current.setReceived(current.getReceived() - temp.getReceived());
        current.setTransmit(current.getTransmit() - temp.getTransmit());
        return current;
    }

    public TransferData dailyUsageTransfer() {
        TransferData dailyData = null;
        // With no stored snapshot there is nothing to subtract, so null is returned and only the
        // baseline is saved. Each call replaces the snapshot, so the next difference starts from
        // now.
        if (getLastUsage().length() > 0) {
            dailyData = returnDailyUsage();
            saveCurrentUsage(transferDataToJson(setStats()));
        } else {
            saveCurrentUsage(transferDataToJson(setStats()));
        }
        return dailyData;
    }


    private long getTriggerAt() {

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        // A lenient Calendar rolls hour 24 into 00 of the next day and keeps minutes and seconds;
        // for example, 15:30:10 on the 3rd gives 00:30:10 on the 4th.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        return calendar.getTimeInMillis();
    }

    public void setAlarm() {
        AlarmManager mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent mIntent = new Intent(mContext, StatisticsBroadcast.class);
        mIntent.setAction(STATISTICS_BROADCAST_ACTION);
        // The request code and intent are the same each time, so the existing PendingIntent is
        // reused and set replaces the previous alarm instead of adding another.
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, mIntent, 0);

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, getTriggerAt(), mPendingIntent);
    }

}
