// Stand-in for the messenger app's ISocketEventRemote (eu.transmessenger AIDL interface): the app's
// calls only, in the shape the aidl tool gives; the messenger's service sends the events it is given.
package eu.transmessenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISocketEventRemote extends IInterface {

    void registerSocketEventCallback(ISocketEventRemoteCallback callback) throws RemoteException;

    void unregisterSocketEventCallback(ISocketEventRemoteCallback callback) throws RemoteException;

    void sendSocketEvent(EventData eventData) throws RemoteException;

    /** The messenger serves this interface; the app only reaches it through asInterface. */
    abstract class Stub extends Binder implements ISocketEventRemote {
        private static final String DESCRIPTOR = "eu.transmessenger.ISocketEventRemote";
        static final int TRANSACTION_registerSocketEventCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterSocketEventCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_sendSocketEvent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISocketEventRemote asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISocketEventRemote) {
                return (ISocketEventRemote) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISocketEventRemote {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void registerSocketEventCallback(ISocketEventRemoteCallback callback) throws RemoteException {
                call(TRANSACTION_registerSocketEventCallback, callback, null);
            }

            @Override
            public void unregisterSocketEventCallback(ISocketEventRemoteCallback callback) throws RemoteException {
                call(TRANSACTION_unregisterSocketEventCallback, callback, null);
            }

            @Override
            public void sendSocketEvent(EventData eventData) throws RemoteException {
                call(TRANSACTION_sendSocketEvent, null, eventData);
            }

            /** Sends the callback's binder or the event data, whichever the method takes. */
            private void call(int code, ISocketEventRemoteCallback callback, EventData eventData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_sendSocketEvent) {
                        if (eventData != null) {
                            data.writeInt(1);
                            eventData.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                    } else {
                        data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
