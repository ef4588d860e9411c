/*
 * Runs as an Android service that records device locations for the signed-in user and driven
 * vehicle. onCreate picks the best available provider, registers a periodic listener and
 * subscribes to current-user and driven-vehicle changes, which keep idUser, idVehicle and idOffice
 * current. Each fix is first handed to the binder's listeners. If both the user and vehicle ids
 * are positive, the fix then becomes a Location row saved on a single-thread executor, and the
 * save result is posted to the listeners on the main thread. onDestroy undoes the registrations,
 * shuts the executor down and clears the listeners.
 */
package eu.nortetor.tracking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.model.User;
import eu.nortetor.server.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GPSDataCollectorService extends Service implements Constants.ISetUnsetCurrentUser,User.IOnSetDrivenVehicle
{

    //region Property
    DatabaseManager mDatabaseManager;
    /**
     * Stays null when onCreate finds no provider, in which case onBind returns null.
     */
    GPSDataServiceBinder mBinder;
    LocationManager locationManager;
    LocationListener gpsLocationListener;
    LocationListener singleLocationListener;
    /**
     * Zero means unknown; a fix is stored only while idUser and idVehicle are both above zero.
     * These are written by the user and vehicle callbacks and read on every fix.
     */
    int idUser = 0;
    int idVehicle = 0;
    int idOffice = 0;
    /**
     * Chosen once in onCreate and reused by requestSingleUpdate.
     */
    String mProvider;
    /**
     * A single thread runs database writes one at a time in submission order, off the thread that
     * delivers locations.
     */
    ExecutorService mExecutorService;
    //endregion Property

    //region Constructor

    public GPSDataCollectorService()
    {

    }
    //endregion Constructor

    //region Methods

    @Override public IBinder onBind(Intent intent)
    {
        TransLogger.getLogger().i("Service onBind");
        return mBinder;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Refreshes the ids on each start command; with no current user the previous values are
        // kept, and a user without a vehicle leaves idVehicle unchanged.
        eu.nortetor.db.model.User currentUser = Constants.getInstance().getCurrnetUser();
        if(currentUser!=null)
        {
            idUser = currentUser.getTransUser().getIdTransUser();
            idOffice = currentUser.getTransUser().getNoOffice();

            Vehicle currentVehicle = currentUser.getDrivenVehicle();
            if(currentVehicle!=null)
                idVehicle = currentVehicle.getIdVehicle();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Passive is the fallback, network overrides it and GPS overrides network; e.g. [passive,
     * network] yields network and [passive, network, gps] yields gps. Only an empty provider list
     * throws.
     */
    private String checkProviders() throws NoProviderFound {
        String provider = LocationManager.PASSIVE_PROVIDER;
        List<String> providers = locationManager.getAllProviders();
        if(providers.size()==0)
            throw new NoProviderFound();

        if(providers.contains(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        if(providers.contains(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        return provider;
    }

    private LocationManager getLocationManager()
    {
        return (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override public void onCreate()
    {
        super.onCreate();
        locationManager = getLocationManager();
        // On failure everything after checkProviders is skipped, leaving gpsLocationListener null,
        // which onDestroy checks.
        try
        {
            mProvider = checkProviders();
            mBinder = new GPSDataServiceBinder();
            mDatabaseManager = DatabaseManager.getInstance();
            mExecutorService = Executors.newSingleThreadExecutor();
            Constants.getInstance().addSetUnsetCurrentUserEvent(GPSDataCollectorService.this);
            // Registers for vehicle changes of the user present now; users set later are
            // registered in onSetUnsetCurrentUser.
            if(Constants.getInstance().getCurrnetUser()!=null)
                Constants.getInstance().getCurrnetUser().addSetDrivenVehicleEvent(GPSDataCollectorService.this);
            TransLogger.getLogger().i("Service onCreate");
            gpsLocationListener = new GPSLocationListener();
            // Asks for a minimum interval of 60 seconds and a minimum distance of 450 metres; with
            // no looper argument, callbacks arrive on this thread's looper, the main one during
            // onCreate.
            locationManager.requestLocationUpdates(mProvider, 60*1000, 450, gpsLocationListener);
        } catch (NoProviderFound noProviderFound)
        {
            TransLogger.getLogger().e(noProviderFound);
            Crashlytics.logException(noProviderFound);
            this.stopSelf();
        }
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        TransLogger.getLogger().i("Service destroying");
        // onCreate found no provider and set nothing up.
        if(gpsLocationListener == null)
            return;
        // Both listeners are removed, so neither the periodic request nor a pending single request
        // keeps delivering fixes.
        locationManager.removeUpdates(gpsLocationListener);
        if(singleLocationListener!=null)
            locationManager.removeUpdates(singleLocationListener);
        Constants.getInstance().removeSetUnsetCurrentUserEvent(GPSDataCollectorService.this);
        if(Constants.getInstance().getCurrnetUser()!=null)
            Constants.getInstance().getCurrnetUser().removeSetDrivenVehicleEvent(GPSDataCollectorService.this);
        // Tasks already queued still run after shutdown; new fixes are kept off the executor by
        // the isShutdown check in the listener.
        mExecutorService.shutdown();
        mBinder.clearEvents();
    }

    @Override public void onSetUnsetCurrentUser(User currentUser)
    {
        if(currentUser!=null)
        {
            // Removing before adding keeps a single registration even when the same user is set
            // twice.
            currentUser.removeSetDrivenVehicleEvent(GPSDataCollectorService.this);
            currentUser.addSetDrivenVehicleEvent(GPSDataCollectorService.this);
            idOffice = currentUser.getNoOffice();
            idUser = currentUser.getIdUser();
            if(currentUser.getDrivenVehicle()!=null)
                idVehicle = currentUser.getDrivenVehicle().getIdVehicle();
            else
                idVehicle = 0;
        }
        else
        {
            // With no user, all ids reset to zero, which stops location saving until a user is set
            // again.
            idOffice = 0;
            idUser = 0;
            idVehicle = 0;
        }
    }

    @Override public void onSetDrivenVehicle()
    {
        // Reads the vehicle from the current user instead of a parameter; with no current user,
        // idVehicle keeps its value.
        eu.nortetor.db.model.User user = Constants.getInstance().getCurrnetUser();
        if(user!=null)
        {
            if(user.getDrivenVehicle()==null)
                idVehicle = 0;
            else
                idVehicle = user.getDrivenVehicle().getIdVehicle();
        }
    }

    //endregion Methods

    //region Public clasess
    public interface IGPSServiceLocation
    {
        /**
         * Called synchronously on the thread that delivers the fix.
         */
        void onLocationChange(Location location);
        /**
         * Posted to the main looper after the database write; isSaved is the result of
         * addLocation.
         */
        void onLocationSaved(eu.nortetor.db.model.Location location, boolean isSaved);
    }
    /**
     * Returned to bound clients by onBind; it lets them register for fixes and save results, and
     * ask for an immediate fix.
     */
    public class GPSDataServiceBinder extends Binder
    {
        private List<IGPSServiceLocation> mEvents;
        private Handler mHandler;

        public GPSDataServiceBinder()
        {
            // A synchronized list, because clients add listeners while location and executor
            // threads iterate it; iteration still locks the list explicitly, as synchronizedList
            // requires.
            mEvents = Collections.synchronizedList(new ArrayList<IGPSServiceLocation>());
            mHandler = new Handler(Looper.getMainLooper());
        }
        /**
         * Ignores null and listeners already registered, so adding one twice still gives a single
         * callback per event.
         */
        public void addLocationEvent(IGPSServiceLocation iGpsServiceLocation)
        {
            if(iGpsServiceLocation!=null)
            {
                if(!mEvents.contains(iGpsServiceLocation))
                    mEvents.add(iGpsServiceLocation);
            }
        }
        public void removeLocationEvent(IGPSServiceLocation iGpsServiceLocation)
        {
            if(iGpsServiceLocation!=null)
            {
                mEvents.remove(iGpsServiceLocation);
            }
        }
        public void requestLocation()
        {
            // A listener of its own: given the tracking listener, the single request would replace
            // the periodic one, and tracking would stop after this fix.
            if(locationManager!=null && gpsLocationListener!=null)
            {
                if(singleLocationListener==null)
                    singleLocationListener = new GPSLocationListener();
                // A null looper delivers the single fix on the calling thread's looper; repeat
                // calls reuse the same listener instance.
                locationManager.requestSingleUpdate(mProvider, singleLocationListener, null);
            }
        }
        private void onLocationChange(final Location location)
        {
            synchronized (mEvents)
            {
                for (final IGPSServiceLocation event : mEvents)
                {
                    event.onLocationChange(location);
                }
            }
        }
        private void onLocationSaved(final eu.nortetor.db.model.Location location, final boolean isSaved)
        {
            synchronized (mEvents)
            {
                for (final IGPSServiceLocation event : mEvents)
                {
                    // Each listener gets its own post, so the lock is held only while posting. The
                    // callbacks run later on the main thread, even for a listener removed in the
                    // meantime.
                    mHandler.post(new Runnable()
                    {
                        @Override public void run()
                        {
                            event.onLocationSaved(location, isSaved);
                        }
                    });
                }
            }
        }
        /**
         * Called from onDestroy so the binder holds no more references to listeners.
         */
        private void clearEvents()
        {
            synchronized (mEvents)
            {
                mEvents.clear();
            }
        }
    }
    //endregion Public clasess

    //region Private clasess
    private static class NoProviderFound extends Exception {
    }
    /**
     * One class serves both the periodic and the single-update listener, so single fixes are saved
     * the same way.
     */
    private class GPSLocationListener implements LocationListener
    {
        @Override public void onLocationChanged(Location location)
        {
            //wyslanie strzalki o zdarzeniu
            TransLogger.getLogger().i("onLocationChanged: " + location.toString());
            TransLogger.getLogger().i("IdTransUser: " + idUser);
            // Listeners hear about every fix, even when no record is saved.
            mBinder.onLocationChange(location);

            //jesli zostal poprawnie ustalony vehicle
            if(idUser > 0 && idVehicle > 0)
            {
                //stworzenie modelu location
                final eu.nortetor.db.model.Location locationObj = new eu.nortetor.db.model.Location();
                locationObj.setIdUser(idUser);
                locationObj.setIdVehicle(idVehicle);
                locationObj.setIdOffice(idOffice);
                // Speed in metres per second is rounded to a whole number; e.g. 4.6 becomes 5.
                locationObj.setSpeed(Math.round(location.getSpeed()));
                locationObj.setLatitude(location.getLatitude());
                locationObj.setLongitude(location.getLongitude());
                // The timestamp is the moment the fix is handled, not the fix time carried by the
                // Location.
                locationObj.setCreated(new Date());

                //zapisanie modelu location
                if(!mExecutorService.isShutdown())
                    mExecutorService.execute(new Runnable()
                    {
                        // Runs on the executor thread; the isShutdown check before execute keeps
                        // new work off the executor after onDestroy, where execute would throw
                        // RejectedExecutionException.
                        @Override public void run()
                        {
                            // The boolean result of addLocation is forwarded as isSaved;
                            // onLocationSaved then moves delivery to the main thread.
                            boolean isSaved = mDatabaseManager.getDBLocation().addLocation(locationObj);
                            //wyslanie strzalki o zapisaniu zdarzenia
                            mBinder.onLocationSaved(locationObj, isSaved);
                        }
                    });
            }
            else
            {
                TransLogger.getLogger().i("BRAK idUsera/idVehicle");
            }
        }

        @Override public void onStatusChanged(String s, int i, Bundle bundle)
        {
            // Status changes are only logged, and provider enable and disable events are ignored.
            TransLogger.getLogger().d("onStatusChanged: " + i);
        }

        @Override public void onProviderEnabled(String s)
        {
        }

        @Override public void onProviderDisabled(String s)
        {
        }
    }
    //endregion Private clasess
}
