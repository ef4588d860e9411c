/*
 * Relays sync result broadcasts to the ISyncResponse callback given at construction, reading the
 * "method" extra as a SynchType and passing it with the full extras.
 */
package eu.nortetor.synch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class SynchResponseReceiver extends BroadcastReceiver {

    public static final String RECEIVER_NAME = "eu.nortetor.synch.SynchResponseReceiver";
    private ISyncResponse command;

    public SynchResponseReceiver(ISyncResponse command){
        this.command = command;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(command != null){
            Bundle parameters = intent.getExtras();
            // Intents without a "method" extra are ignored, as are all intents when the callback
            // is null.
            if(parameters.containsKey("method")){
                SynchService.SynchType type = (SynchService.SynchType)parameters.getSerializable("method");
                command.onResponse(type, intent.getExtras());
            }
        }
    }
}
