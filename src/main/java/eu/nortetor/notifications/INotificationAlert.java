package eu.nortetor.notifications;

import android.content.Context;

import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.db.model.Order;

/**
 * Notification alerts for synchronization results
 *
 */
public interface INotificationAlert {
     /**
      * Notify that synchronize method running in synchronization service ends
      *
      * @param context application context
      * @param result
      *            synchronization response
      * @param numOfNewTask
      *            response of the task count
      */
      public void notifySyncAlert ( Context context, ResponseObject<Order> result, int numOfNewTask );
}
