/*
 * Builds and posts system notifications and reports synchronization results to the rest of the
 * app. notifySyncAlert, the INotificationAlert entry point, sends a local SynchResponseReceiver
 * broadcast through notifySync when no tasks are new or the response code is success, and when new
 * tasks arrived also fills a NotificationData for showNotification. showNotification resolves the
 * title, text and info of a NotificationData into strings and wraps TransMainActivity, carrying
 * the data's params, in a one-shot PendingIntent. It posts the result under the data's
 * notificationId, and cancel removes a notification by that id.
 */
package eu.nortetor.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;

import eu.dorrario.Log.TransLogger;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.R;
import eu.nortetor.db.model.Order;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.synch.SynchService;
import eu.nortetor.tasks.TaskListVerticalFragment;

import java.util.Random;

public class NotificationUtility implements INotificationAlert {

     /**
      * Plain holder for one notification; each text field is a TypedValue holding either a string
      * resource id or a literal string, resolved in showNotification with a positive resource id
      * taking precedence.
      */
     public static class NotificationData {
          /**
           * Extras copied into the activity intent that runs when the notification is tapped.
           */
          public Bundle params = new Bundle();
          public TypedValue contentTitle;
          public TypedValue contentText;
          public TypedValue contentInfo;

          /**
           * Notification.DEFAULT_* bits, assigned directly to the built notification.
           */
          public int defaults;
          /**
           * Posting again with the same id replaces the earlier notification; cancel takes the
           * same id to remove it.
           */
          public int notificationId;

          /**
           * Only resourceId is set, leaving string null.
           */
          public static TypedValue newTypedValue ( int valueRef ) {
               TypedValue value = new TypedValue();
               value.resourceId = valueRef;
               return value;
          }

          /**
           * Only string is set; resourceId stays 0, so showNotification falls through to the
           * string.
           */
          public static TypedValue newTypedValue ( String valueRef ) {
               TypedValue value = new TypedValue();
               value.string = valueRef;
               return value;
          }
     }

     public static final class Action {
          public static final int LOCATION_REQUEST = 1;
     }

     /**
      * Extras key for a fragment class name; notifySyncAlert puts TaskListVerticalFragment's name
      * under it.
      */
     public final static String INTENT_FRAGMENT_CHANGE = "fragmentName";
     public final static String INTENT_ACTION_FIRE = "fireAction";

     public static void cancel ( Context context, int notificationId ) {
          NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
          notificationManager.cancel( notificationId );
     }

     /**
      * Method sendBroadcast of synch service
      *
      * @param context
      *            Context of the application
      * @param method
      *            synchronization method
      * @param bundle
      *            additional extras, may be null
      */
     public static void notifySync ( Context context, SynchService.SynchType method, Bundle bundle ) {
          // Sent through LocalBroadcastManager, so only receivers registered in this process for
          // this action get it.
          Intent broadCastIntent = new Intent( "eu.nortetor.synch.SynchResponseReceiver" );
          // The SynchType enum goes in as a Serializable extra.
          broadCastIntent.putExtra( "method", method );
          // Extras from bundle are merged after the method, so a "method" key inside bundle would
          // overwrite it.
          if ( bundle != null )
               broadCastIntent.putExtras( bundle );
          LocalBroadcastManager.getInstance( context ).sendBroadcast( broadCastIntent );
     }

     public static void showNotification (
             Context context,
             NotificationData notificationData ) {
          NotificationManager mNotificationManager = (NotificationManager) context
                  .getSystemService( Context.NOTIFICATION_SERVICE );

          Intent resultIntent = new Intent().setClassName( context.getPackageName(),
                  TransMainActivity.class.getName() );
          // CLEAR_TOP with SINGLE_TOP reuses a running TransMainActivity at the top, delivering
          // the extras to it instead of stacking a new copy.
          resultIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                  | Intent.FLAG_ACTIVITY_SINGLE_TOP );
          resultIntent.putExtras( notificationData.params );

          // A random request code keeps each PendingIntent distinct, so a later notification does
          // not reuse an earlier one's extras; FLAG_ONE_SHOT lets it fire once.
          Random generator = new Random();
          PendingIntent resultPendingIntent = PendingIntent.getActivity( context,
                  generator.nextInt( ), resultIntent,
                  PendingIntent.FLAG_ONE_SHOT );

          // Same resolution for title, text and info: a null TypedValue gives an empty string,
          // resourceId above 0 loads that string resource, otherwise the literal string is used,
          // or empty if it is null. E.g. newTypedValue("3 new") has resourceId 0 and yields "3
          // new".
          String contentTitle;
          if ( notificationData.contentTitle == null ) {
               contentTitle = "";
          } else {
               if ( notificationData.contentTitle.resourceId > 0 ) {
                    contentTitle = context.getString( notificationData.contentTitle.resourceId );
               } else {
                    if ( notificationData.contentTitle.string == null ) {
                         contentTitle = "";
                    } else {
                         contentTitle = notificationData.contentTitle.string.toString();
                    }
               }
          }

          String contentText;
          if ( notificationData.contentText == null ) {
               contentText = "";
          } else {
               if ( notificationData.contentText.resourceId > 0 ) {
                    contentText = context.getString( notificationData.contentText.resourceId );
               } else {
                    if ( notificationData.contentText.string == null ) {
                         contentText = "";
                    } else {
                         contentText = notificationData.contentText.string.toString();
                    }
               }
          }

          String contentInfo;
          if ( notificationData.contentInfo == null ) {
               contentInfo = "";
          } else {
               if ( notificationData.contentInfo.resourceId > 0 ) {
                    contentInfo = context.getString( notificationData.contentInfo.resourceId );
               } else {
                    if ( notificationData.contentInfo.string == null ) {
                         contentInfo = "";
                    } else {
                         contentInfo = notificationData.contentInfo.string.toString();
                    }
               }
          }

          NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                  context )
                  .setSmallIcon( R.mipmap.ic_launcher )
                  .setContentTitle( contentTitle ).setContentText( contentText ).setContentInfo( contentInfo );

          mBuilder.setContentIntent( resultPendingIntent );

          Notification notification = mBuilder.build();
          // Assigned after build, replacing whatever defaults the builder had set.
          notification.defaults = notificationData.defaults;
          // Flags are replaced rather than OR-ed; auto-cancel dismisses the notification once
          // tapped.
          notification.flags = Notification.FLAG_AUTO_CANCEL;
          mNotificationManager.notify( notificationData.notificationId, notification );
          TransLogger.getLogger().d("Notification sent successfully.");
     }

     @Override
     public void notifySyncAlert ( Context context, ResponseObject<Order> result, int numOfNewTask ) {
          Bundle bundle = new Bundle();
          // Zero new tasks: only the broadcast is sent, carrying Exception=true when result is
          // null.
          if ( numOfNewTask == 0 ) {
               if ( result == null ) {
                    bundle.putBoolean( "Exception", true );
               }
               NotificationUtility.notifySync(context, SynchService.SynchType.ORDER_LIST, bundle );
          } else {
               // Non-zero count: nothing at all is sent unless the response code is success.
               if ( result.getCode() == ResponseCodes.RESULT_SUCCESS ) {

                    bundle.putInt( "taskCount", numOfNewTask );
                    NotificationUtility.notifySync( context, SynchService.SynchType.ORDER_LIST, bundle );

                    if ( numOfNewTask != 0 ) {
                         // The title is the count, a space and a resource string; e.g. 5 gives "5
                         // " followed by that string.
                         String contentText = String.valueOf( numOfNewTask )
                                 + " "
                                 + context.getResources().getString(
                                 R.string.taskNotificationContentTitle );
                         final NotificationData notificationData = new NotificationUtility.NotificationData();
                         notificationData.contentTitle = NotificationData
                                 .newTypedValue( contentText );
                         notificationData.contentText = NotificationData
                                 .newTypedValue( R.string.taskNotificationContentText );
                         notificationData.defaults |= Notification.DEFAULT_SOUND;
                         notificationData.defaults |= Notification.DEFAULT_VIBRATE;

                         notificationData.params.putString(
                                 NotificationUtility.INTENT_FRAGMENT_CHANGE,
                                 TaskListVerticalFragment.class.getName() );
                         // A fixed id, so each new sync alert replaces the previous one instead of
                         // stacking.
                         notificationData.notificationId = 321655;

                         NotificationUtility.showNotification( context, notificationData );
                    }
               }
          }

     }

}
