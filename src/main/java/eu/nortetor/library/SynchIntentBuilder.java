/*
 * Collects an action string and a sync type (NORMAL by default), then fires a single Intent either
 * as a broadcast or as a service start. Each send puts the type under the "synchType" extra and
 * sets the action just before dispatch, then drops the intent. A builder therefore serves one
 * send, and getIntent returns null after it.
 */
package eu.nortetor.library;

import android.content.Context;
import android.content.Intent;

import eu.nortetor.synch.SynchService;

public class SynchIntentBuilder {

    Context context;
    Intent intent;
    String action;
    SynchService.SynchType type = SynchService.SynchType.NORMAL;

    public SynchIntentBuilder(Context context){
        this.context = context;
        intent = new Intent();
    }

    public SynchIntentBuilder(SynchService.SynchType type, Context context){
        this(context);
        this.type = type;
    }

    public Intent getIntent(){
        return intent;
    }

    public SynchIntentBuilder setType(SynchService.SynchType type){
        this.type = type;
        return this;
    }

    public String getAction() {
        return action;
    }

    public SynchIntentBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    private void prepareIntent(){
        intent.putExtra("synchType", type);
        // A null action is allowed and leaves the intent without an action.
        intent.setAction(action);
    }

    public void sendBroadcast(){
        prepareIntent();
        context.sendBroadcast(intent);
        intent = null;
    }

    public void startService(){
        prepareIntent();
        context.startService(intent);
        intent = null;
    }


}
