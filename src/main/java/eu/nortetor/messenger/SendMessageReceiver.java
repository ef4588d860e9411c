/*
 * Receives a broadcast carrying an EventData parcel and forwards it to a remote socket-event
 * service in another package over a bound AIDL interface. onReceive pulls the parcel from the
 * intent extras and hands it to sendMessage, which binds to the service; once the binder arrives,
 * the connection registers mCallback, sends the event and logs it. Invoking mCallback ends the
 * exchange by unregistering and unbinding, and the connection also calls it locally when
 * registering or sending throws, so a failed send still releases the binding. mContext,
 * mSocketEventRemote and mServiceConnection are shared between these steps and are each set before
 * they are read.
 */
package eu.nortetor.messenger;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import eu.dorrario.Log.TransLogger;
import eu.transmessenger.EventData;
import eu.transmessenger.ISocketEventRemote;
import eu.transmessenger.ISocketEventRemoteCallback;

public class SendMessageReceiver extends BroadcastReceiver {
    /**
     * Action string that senders put on the broadcast so it reaches this receiver.
     */
    public static final String BROADCAST_FILTER = "eu.nortetor.messenger.SendMessageReceiver";
    /**
     * Extras key under which onReceive expects the EventData parcelable.
     */
    public static final String BROADCAST_PARAM_EVENT_DATA = "eventData";

    /**
     * Context from the latest sendMessage call, kept so the callback unbinds through the same
     * context that bound the service.
     */
    private Context mContext = null;
    private ISocketEventRemote mSocketEventRemote;
    private ServiceConnection mServiceConnection;
    /**
     * Callback handed to the remote service; when invoked it unregisters itself and unbinds, and
     * any failure is logged rather than thrown back across the binder.
     */
    private ISocketEventRemoteCallback mCallback = new ISocketEventRemoteCallback.Stub() {
        @Override
        public void socketEventRemoteCallback ( ) throws RemoteException {
            try {
                if ( mSocketEventRemote != null && mCallback != null ) {
                    // this is the same stub instance that was registered, so the service can match
                    // it for removal.
                    mSocketEventRemote.unregisterSocketEventCallback( this );
                }
                mContext.unbindService( mServiceConnection );
            } catch ( Exception e ) {
                TransLogger.getLogger().e( e );
            }
        }
    };

    @Override
    public void onReceive ( Context context, Intent intent ) {
        TransLogger.getLogger().e( "Intent recived" );
        // A missing extras bundle or a missing parcel is only logged, and nothing is bound in
        // either case.
        Bundle bundle = intent.getExtras();
        if ( bundle != null ) {
            EventData eventData = bundle.getParcelable( BROADCAST_PARAM_EVENT_DATA );
            if ( eventData != null ) {
                TransLogger.getLogger().e( "eventData recived" );
                sendMessage( context, eventData );
            } else {
                TransLogger.getLogger().e( "eventData IS NULL" );
            }
        } else {
            TransLogger.getLogger().e( "bundle IS NULL" );
        }
    }

    private void sendMessage ( Context context, final EventData eventData ) {
        try {
            TransLogger.getLogger().e( "eventData - reciver transId: " + eventData.getmMsgReceiverTransId() );
            TransLogger.getLogger().e( "eventData -             MSG: " + eventData.getmMsgText() );

            // Stored before binding because the callback later unbinds through mContext.
            mContext = context;
            Intent sendIntent = new Intent();
            // Explicit service intent: the action is the AIDL interface's canonical name and the
            // package is fixed, so the bind resolves only within that one package.
            sendIntent.setAction( ISocketEventRemote.class.getCanonicalName() );
            sendIntent.setPackage( "eu.tmapplication" );

            // A new connection is built for each message and replaces the field, so the callback
            // unbinds the connection of the most recent send.
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected ( ComponentName name, IBinder binder ) {
                    try {
                        mSocketEventRemote = ISocketEventRemote.Stub.asInterface( binder );
                        // Registered before sending so the service already holds the callback when
                        // it handles the event.
                        mSocketEventRemote.registerSocketEventCallback( mCallback );
                        mSocketEventRemote.sendSocketEvent( eventData );
                        TransLogger.getLogger().e( "SENDED - eventData - reciver transId: " + eventData.getmMsgReceiverTransId() );
                        TransLogger.getLogger().e( "SENDED - eventData -             MSG: " + eventData.getmMsgText() );

                    } catch ( Exception e ) {
                        TransLogger.getLogger().e( e );
                        try {
                            // Runs the callback locally to unregister and unbind after a failed
                            // register or send.
                            mCallback.socketEventRemoteCallback();
                        } catch ( RemoteException re ) {
                            TransLogger.getLogger().e( re );
                        }
                    }
                }

                @Override
                public void onServiceDisconnected ( ComponentName name ) {
                    // Only the field is cleared here; no unbind is done on disconnect.
                    mServiceConnection = null;
                }
            };
            // BIND_AUTO_CREATE starts the remote service if it is not already running.
            mContext.bindService( sendIntent, mServiceConnection, Context.BIND_AUTO_CREATE );
        } catch ( Exception e ) {
            TransLogger.getLogger().e( e );
        }
    }
}
