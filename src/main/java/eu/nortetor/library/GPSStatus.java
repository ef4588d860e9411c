package eu.nortetor.library;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import eu.dorrario.Log.TransLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to check device GPS status 
 *
 */
public class GPSStatus  implements GpsStatus.Listener, LocationListener {
	final LocationManager mLocationManager;
	final List<GPSStatusChange> mStatusListeners;
	/**
	 * Starting from UNKNOWN makes the first real status always reach the listeners.
	 */
	int mStatus = Status.UNKNOWN;

	private Location mLastLocation = null;
	
	public static class Status{
		/**
		 * GPS does not have coordinate parameters
		 */
		public static final int DISABLED = 0;
		/**
		 * GPS has coordinates parameters
		 */
		public static final int ENABLED = 1;
		/**
		 * Unknown what the status in GPS
		 */
		public static final int UNKNOWN = -1;
	}
	
	/**
	 * Constructor
	 * @param locationManager object of verified class {@link LocationManager}
	 */
	public GPSStatus(LocationManager locationManager) {
		mLocationManager = locationManager;
		mStatusListeners = new ArrayList<GPSStatusChange>();
	}
	
	/**
	 * Add event which occurs after changing GPS status
	 * @param listener
	 */
	public void addGPSStatusChangeListener(GPSStatusChange listener){
		if (listener != null)
			mStatusListeners.add(listener);
	}
	
	/**
	 * Remove event which occurs after changing GPS status
	 * @param listener
	 */
	public void removeGPSStatusChangeListener(GPSStatusChange listener){
		mStatusListeners.remove(listener);
	}
	
	private void updateLastLocation(Location location) {
		mLastLocation = location;
		setGpsStatus(Status.ENABLED);
	}
	
	/**
	 * Listeners hear only actual changes, not repeats of the same status.
	 */
	private void setGpsStatus(int status) {
		if (mStatus != status) {
			mStatus = status;
			statusChange(mStatus);
		}
	}
	
	/**
	 * Interface for listener which occurs after changing GPS status
	 *
	 */
	public static interface GPSStatusChange { 
		public void onChange(int status);
	}

	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
        case GpsStatus.GPS_EVENT_FIRST_FIX:
        	setGpsStatus(Status.ENABLED);
        	break;
        case GpsStatus.GPS_EVENT_STOPPED:
        	// GPS stopping counts as disabled only when the provider itself is switched off.
        	boolean isEnabled =  mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER); 
          if (!isEnabled)
        		setGpsStatus(Status.DISABLED);
          break;
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
        	// Enabled only while the freshest known fix is under 60 s old.
        	setGpsStatus(isLocationCurrent(getLastLocation()) ? Status.ENABLED : Status.DISABLED);
        	break;
		}
	}
	
	/**
	 * Returns the newer of the system's last GPS fix and the last fix seen here. If only one
	 * exists it returns that one, and null if neither does.
	 */
	private Location getLastLocation() {
		
		Location resultLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (resultLocation == null || mLastLocation == null) {
			if (mLastLocation != null) {
				resultLocation = mLastLocation;
			}
		} else {
			if (mLastLocation.getTime() > resultLocation.getTime()) {
				resultLocation = mLastLocation;
			}
		}
		return resultLocation;
	}

	private boolean isLocationCurrent(Location location) {
		boolean result = false;
        
        if (location != null) {
        	// Example: a fix 59999 ms old is current, one 60000 ms old is not.
        	if ((System.currentTimeMillis()-location.getTime())<60000L)
        		result=true;
        }
        return result;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			updateLastLocation(location); 
		}
	}
	@Override
	public void onProviderDisabled(String provider) {
	}
	@Override
	public void onProviderEnabled(String provider) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * Set GPS status {@link #mStatus} and execute fire event about {@link #mStatus} changing
	 */
	public void checkStatus() {
		// Resetting to UNKNOWN forces the following setGpsStatus to notify listeners even when the
		// status has not changed.
		mStatus = Status.UNKNOWN;
		boolean isGPS = false;
		if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if (isLocationCurrent(getLastLocation())) {
				isGPS = true;
			}
		}
		TransLogger.getLogger().d("GPS ENABLED: " + String.valueOf(isGPS));
    setGpsStatus(isGPS ? Status.ENABLED : Status.DISABLED);
	}
	
	/**
	 * Execute fire event about {@link #mStatus} changing
	 * @param status new GPS status
	 */
	private void statusChange(int status) {
    // The list is iterated directly, so listeners must not add or remove listeners inside
    // onChange.
    for (GPSStatusChange listener : mStatusListeners)
    	listener.onChange(status);
	}
}
