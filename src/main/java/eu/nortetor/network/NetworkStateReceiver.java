/*
 * Reacts to connectivity broadcasts by checking internet access. When online, it starts an
 * immediate synchronization and calls GCMManager.register, at most once per 60 seconds across all
 * instances through a static timestamp. Every broadcast, online or not, updates the optional
 * status-bar listener and posts an EventNetworkStateChanged on the default EventBus.
 */
package eu.nortetor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.library.TransUtility;
import eu.nortetor.eventbus.EventNetworkStateChanged;
import eu.nortetor.gcm.GCMManager;
import eu.nortetor.library.interfaces.IOnShowStatusBar;
import eu.nortetor.synch.SynchServiceStartImmediately;

import org.greenrobot.eventbus.EventBus;

public class NetworkStateReceiver extends BroadcastReceiver {
    IOnShowStatusBar mOnShowStatusBar;
    /**
     * Static so the throttle holds across receiver instances; it starts at 0, so the first
     * connected broadcast always passes the check.
     */
    private static long lastTimeSynchServiceWasRunImmediately;

    public NetworkStateReceiver ( ) {
    }

    /**
     * For receivers registered in code with a listener; the no-argument constructor leaves
     * mOnShowStatusBar null, which onReceive tolerates.
     */
    public NetworkStateReceiver ( IOnShowStatusBar onShowStatusBar ) {
        this();
        this.mOnShowStatusBar = onShowStatusBar;
    }

    @Override
    public void onReceive ( Context context, Intent intent ) {
        TransLogger.getLogger().d( "getAction: " + intent.getAction() );

        boolean connected = TransUtility.isConnectedToInternet( context );
        if ( connected ) {
            long currentTime = System.currentTimeMillis();
            // Run the synchronization at most once per minute after reconnecting
            if ( currentTime - lastTimeSynchServiceWasRunImmediately >= 60000L ) {
                // Set before the service starts; e.g. after a run at t=0, a reconnect at t=30s is
                // skipped and one at t=60s runs.
                lastTimeSynchServiceWasRunImmediately = currentTime;
                SynchServiceStartImmediately synchServiceStartImmediately = new SynchServiceStartImmediately();
                synchServiceStartImmediately.startService( context );
                GCMManager.getInstance( context ).register();
            }
        }
        if ( mOnShowStatusBar != null ) {
            mOnShowStatusBar.showNoInternetInfoBar( connected );
        }
        EventBus.getDefault().post( new EventNetworkStateChanged( connected ) );
    }
}
