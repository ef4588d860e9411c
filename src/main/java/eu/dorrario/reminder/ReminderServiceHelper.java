/*
 * Starts or stops the reminder chain through ReminderService's broadcasts and holds the context
 * weakly. If the context has been collected, the call is only logged and does nothing.
 */
package eu.dorrario.reminder;

import android.content.Context;

import eu.dorrario.Log.TransLogger;

import java.lang.ref.WeakReference;

/**
 * Helper class used for enable stop reminder services
 */

public class ReminderServiceHelper implements IReminderServiceHelper{

    private final WeakReference<Context> context;

    public ReminderServiceHelper(Context context){
        this.context = new WeakReference<>(context);
    }

    @Override
    public void enable() {
        if (context.get() == null){
            TransLogger.getLogger().d("Context is null");
        }else {
            // enable always starts at the first reminder, which then schedules the second itself.
            ReminderService.startFirstRemind(context.get());
        }
    }

    @Override
    public void disable() {
        if (context.get() == null){
            TransLogger.getLogger().d("Context is null");
        }else {
            ReminderService.stop(context.get());
        }
    }
}
