package eu.nortetor.library;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

/**
 *
 * Singleton class used to get GPS information
 */
public class GPSUtility {
    private volatile static GPSUtility gpsUtility = null;
    private Context context=null;
    private GPSUtility(Context context){
        this.context=context;
    }

    /**
     * Checks if GPS is enabled
     * @return true is is enabled, false if not
     */
    public boolean isGPSEnabled(){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Gets the last known location
     * @return the {@link Location} if exists or null if GPS is disabled
     */
    public Location getLastKnownLocation() {
        Location location = null;
        // Returns null whenever the GPS provider is off, even if the provider chosen below has a
        // fix.
        if(isGPSEnabled()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // With enabledOnly false, the chosen provider may be disabled. Its last location can
            // then be null.
            String bestProvider = locationManager.getBestProvider(criteria, false);
            location = locationManager.getLastKnownLocation(bestProvider);
            try {
                location.getLatitude();
                location.getLongitude();
            } catch (NullPointerException e) {
                location = null;
            }
        }
        return location;
    }

    /**
     * Null until init or setGpsUtility has been called.
     */
    public static GPSUtility getGpsUtility(){
        return gpsUtility;
    }

    public static void setGpsUtility(GPSUtility gpsUtility){
        GPSUtility.gpsUtility = gpsUtility;
    }

    public Context getContext(){
        return context;
    }
    public void setContext(Context context){
        this.context=context;
    }

    /**
     * Singleton constructor
     * @param context
     */
    public static void init(Context context) {
        // Double-checked locking on the volatile field creates the instance only once. Every call
        // still replaces the context, so the latest caller's context is the one used.
        if (gpsUtility == null) {
            synchronized (GPSUtility.class) {
                if (gpsUtility == null) {
                    gpsUtility = new GPSUtility(context);
                }
            }
        }
        gpsUtility.setContext(context);
    }

}
