/*
 * Wraps the superclass's unzip work with an ongoing notification. onPreExecute builds and posts a
 * notification with an indeterminate progress bar before delegating to the superclass, and
 * onPostExecute cancels that notification before delegating. mBuilder and mNotifyManager are only
 * assigned in notification(), so onPostExecute relies on onPreExecute having run first. Tapping
 * the notification opens TransMainActivity.
 */
package eu.nortetor.map.downloader;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.poi.ZipReceiverBehavior;

import java.io.File;

public class MapZipReceiverBehavior extends ZipReceiverBehavior {


    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyManager;
    /**
     * The same id is used to post and to cancel the notification, so the two calls must stay in
     * step; the nested class in ZipMapReceiverBehavior also uses 2.
     */
    int UNZIP_NOTIFY_ID = 2;
    Context mContext;
    public MapZipReceiverBehavior(Context context, File destination){
        super(destination);
        mContext = context;
    }

    @Override
    protected void onPreExecute(){
        // Posts the notification before the superclass's own pre-execute step, so it is already
        // visible when that work starts.
        notification();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mBuilder.setContentText(mContext.getString(R.string.MapDownloadingNotificationUnzipDone))
                .setProgress(0,0,false);
        // Removes the notification posted under the same id in notification(), even though it was
        // marked ongoing.
        mNotifyManager.cancel(UNZIP_NOTIFY_ID);
        if(result){

        }
        super.onPostExecute(result);
    }
    public void notification(){
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ongoing keeps the user from swiping it away while unzipping; auto-cancel removes it once
        // it is tapped. The text appends the name of mDestination, which is inherited from the
        // superclass.
        mBuilder = new NotificationCompat.Builder(mContext)
                .setContentTitle(mContext.getString(R.string.MapDownloadingNotificationUnzipTitle))
                .setContentText(mContext.getString(R.string.MapDownloadingNotificationUnzipInProgress) + " - " + mDestination.getName())
                .setOngoing(true)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher);

        Intent resultIntent = new Intent(mContext, TransMainActivity.class);
        PendingIntent resultPendingIntent;
        // Starting an activity from a notification's PendingIntent happens outside an activity
        // context, so the new-task flag is required.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching existing PendingIntent and
        // updates it instead of creating another.
        resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(resultPendingIntent);
        // Indeterminate progress while unzipping
        mBuilder.setProgress(0, 0, true);
        // Displays the progress bar for the first time.
        mNotifyManager.notify(UNZIP_NOTIFY_ID, mBuilder.build());
    }
}
