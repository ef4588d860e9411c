// Stand-in for the messenger app's ISocketEventRemoteCallback (eu.transmessenger AIDL interface): the
// app's calls only, in the shape the aidl tool gives; the messenger calls it back once an event is sent.
package eu.transmessenger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISocketEventRemoteCallback extends IInterface {

    void socketEventRemoteCallback() throws RemoteException;

    /** The app's side: the messenger calls it through the binder that the app registers. */
    abstract class Stub extends Binder implements ISocketEventRemoteCallback {
        private static final String DESCRIPTOR = "eu.transmessenger.ISocketEventRemoteCallback";
        static final int TRANSACTION_socketEventRemoteCallback = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_socketEventRemoteCallback) {
                data.enforceInterface(DESCRIPTOR);
                socketEventRemoteCallback();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
