package eu.nortetor.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;

import eu.nortetor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Buillder for notification create and view.
 * this class can be used to create and send notification to the notification bar.
 * Example:
 * NotificationBuilder builder = new NotificationBuilder(this);
 * builder.setAutoCancel(true);
 * builder.setContentText("My name");
 * builder.setContentTitle("Hola");
 * builder.setIntentAction(TestActivity.class);
 * builder.send();
 */
public class NotificationBuilder
{

    /**
     * One fixed id for send() and cancel(), so each send() replaces the previous notification
     * instead of adding another one. TransBaseActivity.onDestroy cancels it by this id.
     */
    public static final int NOTIFICATION_ID = 7531;
    TypedValue mContentTitle;
    TypedValue mContentText;
    TypedValue mContentInfo;
    int mLargeIcon;
    int mSmallIcon;
    Class<?> mIntentAction;
    Context mContext;
    Bundle mExtras;
    String mCloseTitle;
    List<NotificationElement> mContentElements;
    boolean mOngoing;
    boolean mAutoCancel;

    /**
     * create a new NotificationBuilder object.
     * @param context application context.
     */
    public NotificationBuilder(Context context){
        mContext = context;
        // Title and text start as resource ids with no string. build() resolves them into text.
        mContentTitle = (createTypedValue(R.string.app_name, null));
        mContentText = (createTypedValue(R.string.notificationBarGoToApp, null));
        // Resource id 0 means the literal string is used as is, because build() only resolves ids
        // greater than 0.
        mContentInfo = (createTypedValue(""));
        // Both flags default to true. A touch on the notification dismisses it even though it is
        // ongoing.
        mOngoing = true;
        mAutoCancel = true;
        mIntentAction = TransMainActivity.class;
        mCloseTitle = mContext.getString(R.string.notificationBarSwitchOff);
        mContentElements = new ArrayList<>();
        mLargeIcon = R.mipmap.ic_launcher;

    }

    public boolean isOngoing() {
        return mOngoing;
    }

    /**
     * set flag define if this notification is ongoing.
     * @param ongoing
     */
    public void setOngoing(boolean ongoing) {
        this.mOngoing = ongoing;
    }

    public boolean isAutoCancel() {
        return mAutoCancel;
    }

    /**
     * set flag to define if notification item will cancel if user touch it.
     * @param autoCancel
     */
    public void setAutoCancel(boolean autoCancel) {
        this.mAutoCancel = autoCancel;
    }

    /**
     * create a new TypedValue.
     * @param resourceId resource id
     * @param string string value
     * @return new created TypedValue object
     */
    public static TypedValue createTypedValue(int resourceId, String string){
        // A null string leaves the string field unset, so build() relies on resourceId being
        // greater than 0 to fill it.
        TypedValue typedValue = new TypedValue();
        typedValue.resourceId = resourceId;
        if(string != null)
            typedValue.string = string;
        return typedValue;
    }

    /**
     * create a new TypedValue.
     * @param resourceId resource id
     * @return new created TypedValue object
     */
    public static TypedValue createTypedValue(int resourceId){
        return createTypedValue(resourceId, null);
    }

    /**
     * create a new TypedValue.
     * @param string string value
     * @return new created TypedValue object
     */
    public static TypedValue createTypedValue(String string){
        return createTypedValue(0, string);
    }

    public TypedValue getContentTitle() {
        return mContentTitle;
    }

    /**
     * set content title.
     * @param contentTitle value to set.
     */
    public void setContentTitle(TypedValue contentTitle) {
        this.mContentTitle = contentTitle;
    }

    public TypedValue getContentText() {
        return mContentText;
    }

    /**
     * set content text.
     * @param contentText  value to set.
     */
    public void setContentText(TypedValue contentText) {
        this.mContentText = contentText;
    }

    public TypedValue getContentInfo() {
        return mContentInfo;
    }

    /**
     * set content info.
     * @param contentInfo value to set.
     */
    public void setContentInfo(TypedValue contentInfo) {
        this.mContentInfo = contentInfo;
    }

    public int getLargeIcon() {
        return mLargeIcon;
    }

    /**
     * set large icon.
     * @param largeIcon drawable resource identifier.
     */
    public void setLargeIcon(int largeIcon) {
        this.mLargeIcon = largeIcon;
    }

    public int getSmallIcon() {
        return mSmallIcon;
    }

    /**
     * set small icon.
     * @param smallIcon drawable resource identifier.
     */
    public void setSmallIcon(int smallIcon) {
        this.mSmallIcon = smallIcon;
    }

    public List<NotificationElement> getContentElements() {
        return mContentElements;
    }

    /**
     * set new notification elements list.
     * @param contentElements elements list.
     */
    public void setContentElements(List<NotificationElement> contentElements) {
        this.mContentElements = contentElements;
    }

    public Class<?> getIntentAction() {
        return mIntentAction;
    }

    /**
     * set intent class. Action will be enter to this class if user click notification item.
     * @param intentAction
     */
    public void setIntentAction(Class<?> intentAction) {
        this.mIntentAction = intentAction;
    }

    public Bundle getExtras() {
        return mExtras;
    }

    /**
     * set parameters to send to activity fired after clicking notification.
     * @param extras
     */
    public void setExtras(Bundle extras) {
        this.mExtras = extras;
    }

    /**
     * build new notification object.
     * @return new created notification object.
     */
    public Notification build(){
        // PendingIntents that differ only in extras match the same system entry. A random action
        // (0 to 9999) makes this intent distinct, so extras from an earlier build are not reused.
        // Two builds can still draw the same number.
        int randomContent = (new Random()).nextInt(10000);
        Intent intent = new Intent(mContext, mIntentAction);
        intent.setAction(String.valueOf(randomContent));
        if(mExtras != null)
            intent.putExtras(mExtras);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        // The switch-off intent draws from a wider range (0 to 99999), again so each build gets
        // its own PendingIntent.
        randomContent = (new Random()).nextInt(100000);
        Intent intentClose = new Intent(mContext, TransMainActivity.class);
        intentClose.setAction(String.valueOf(randomContent));
        // CLEAR_TOP closes any activities above an existing TransMainActivity and delivers the
        // intent to that instance. The receiving activity reads notificationAction = 1.
        intentClose.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentClose.putExtra("notificationAction", 1);
        PendingIntent pIntentClose = PendingIntent.getActivity(mContext, 0, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);


        // The resolved text is written back into the stored TypedValue objects, which may be the
        // same objects the caller passed to the setters.
        if(mContentTitle.resourceId > 0)
            mContentTitle.string = mContext.getString(mContentTitle.resourceId);
        if(mContentText.resourceId > 0)
            mContentText.string = mContext.getString(mContentText.resourceId);
        if(mContentInfo.resourceId > 0)
            mContentInfo.string = mContext.getString(mContentInfo.resourceId);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentText(mContentText.string)
                .setContentTitle(mContentTitle.string)
                .setContentInfo(mContentInfo.string)
                .setSmallIcon(mSmallIcon != 0 ? mSmallIcon : mLargeIcon)
                .setAutoCancel(mAutoCancel)
                .setOngoing(mOngoing)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContentText.string))
                .addAction(android.R.drawable.ic_lock_power_off, mCloseTitle, pIntentClose);

        return builder.build();
    }

    /**
     * send notification to the notification bar.
     */
    public void send(){
        NotificationManager manager = ((NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification notification = build();
        // Posting under the fixed id updates a notification that is already shown rather than
        // stacking a new one.
        manager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * cancel notification.
     * @param context application context.
     */
    public static void cancel(Context context){
        NotificationManager manager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Static, so a notification can be removed without a builder instance.
        manager.cancel(NOTIFICATION_ID);
    }

    /**
     * enum that contains possible types of notification element.
     */
    public enum NotificationElementType {
        /** task notification. */
        Task,
        /** message notification */
        Message
    }


    /**
     * wraps notification element.
     */
    public static class NotificationElement{

        public int mIcon;
        public TypedValue mTitle;
        public TypedValue mText;
        public NotificationElementType mType;
    }
}
