package eu.nortetor.tracking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.sms.SmsReceiveLocationRequestBroadcastReceiver;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

/**
 * Binds GPSDataCollectorService and hands its binder to callers, at once when it is connected or
 * as soon as the connection comes up.
 */
public class GPSDataServiceConnection implements SmsReceiveLocationRequestBroadcastReceiver.GpsServiceConnection {

    /**
     * Holds the current binder, or null while the service is not connected.
     */
    private final BehaviorSubject<GPSDataCollectorService.GPSDataServiceBinder> mBinder = BehaviorSubject.create();
    private GPSDataCollectorService.IGPSServiceLocation mGpsServiceLocationEvent;
    private boolean mBound;

    @Override
    public void bind(Context context) {
        mBound = context.bindService(new Intent(context, GPSDataCollectorService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void unbind(Context context) {
        if (mBound) {
            GPSDataCollectorService.GPSDataServiceBinder binder = mBinder.getValue();
            // The service may live on after unbinding, so it must not keep calling the listener.
            if (binder != null) {
                binder.removeLocationEvent(mGpsServiceLocationEvent);
            }
            context.unbindService(this);
            mBound = false;
            mBinder.onNext(null);
        }
    }

    @Override
    public Subscription onGetBinder(Action1<GPSDataCollectorService.GPSDataServiceBinder> callback) {
        return mBinder.filter(new Func1<GPSDataCollectorService.GPSDataServiceBinder, Boolean>() {
            @Override
            public Boolean call(GPSDataCollectorService.GPSDataServiceBinder binder) {
                return binder != null;
            }
        }).first().subscribe(callback);
    }

    @Override
    public void setGPSServiceLocationEvent(GPSDataCollectorService.IGPSServiceLocation gpsServiceLocationEvent) {
        mGpsServiceLocationEvent = gpsServiceLocationEvent;
    }

    @Override
    public boolean isBound() {
        return mBound;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        TransLogger.getLogger().i("GPS service connected");
        mBinder.onNext((GPSDataCollectorService.GPSDataServiceBinder) service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        TransLogger.getLogger().i("GPS service disconnected");
        mBinder.onNext(null);
    }
}
