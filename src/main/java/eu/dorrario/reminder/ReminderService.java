/*
 * Runs a reminder when its alarm fires. onHandleIntent may wait on a shared lock, then calls the
 * subclass hook for the first or second reminder and chains the next step. In that chain the first
 * reminder schedules the second, and the second sends stop.
 */
package eu.dorrario.reminder;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import eu.dorrario.Log.TransLogger;

/**
 * Base abstract service class that is called when it is time to send reminder to user
 */

public abstract class ReminderService extends IntentService {

    protected static final String FIRST_REMIND_ACTION = "eu.trans.ReminderService.FIRST_REMIND";
    protected static final String SECOND_REMIND_ACTION = "eu.trans.ReminderService.SECOND_REMIND";
    private final int WAIT_TIMEOUT = 20000;
    /**
     * Subclasses that override syncAction can notify this lock to end a wait early.
     */
    protected final Object sync = new Object();

    public ReminderService(String name) {
        super(name);
    }

    public static void startFirstRemind(Context ctx) {
        Intent i = new Intent(ctx, ReminderBroadcastReceiver.First.class);
        i.setAction(ReminderBroadcastReceiver.ACTION_FIRST_REMIND);
        ctx.sendBroadcast(i);
    }

    public static void startSecondRemind(Context ctx) {
        Intent i = new Intent(ctx, ReminderBroadcastReceiver.Second.class);
        i.setAction(ReminderBroadcastReceiver.ACTION_SECOND_REMIND);
        ctx.sendBroadcast(i);
    }

    public static void stop(Context ctx) {
        Intent i = new Intent(ctx, ReminderBroadcastReceiver.Disable.class);
        i.setAction(ReminderBroadcastReceiver.ACTION_STOP);
        ctx.sendBroadcast(i);
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            synchronized (sync) {
                // The base syncAction returns false, so no wait happens unless a subclass
                // overrides it. Each wait lasts until a notify or the timeout, and then the
                // condition is checked again.
                while (syncAction()) {
                    sync.wait(WAIT_TIMEOUT); // 20 sec
                }
            }
        } catch (InterruptedException e) {
            TransLogger.getLogger().e(e);
        }

        if (FIRST_REMIND_ACTION.equals(intent.getAction())) {
            onFirstRemind(intent);
            startSecondRemind(ReminderService.this);

        } else if (SECOND_REMIND_ACTION.equals(intent.getAction())) {
            onSecondRemind(intent);
            stop(ReminderService.this);
        }

        // Releases the wake lock taken when the wakeful receiver started this service; this line
        // is reached for unmatched actions too.
        ReminderServiceWakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    protected boolean syncAction() {
        return false;
    }

    protected abstract void onFirstRemind(Intent intent);

    protected abstract void onSecondRemind(Intent intent);

}
