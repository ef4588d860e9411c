package eu.fensatia.synch;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the statistics {@link SyncAdapter} to the system's sync manager (declared with
 * {@code @xml/syncadapter}).
 */
public class SyncService extends Service {
    private SyncAdapter mSyncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
