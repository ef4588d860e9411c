// Stand-in for mapsforge 0.4's MyLocationOverlay, which 0.6.1 lacks: the app's calls only; a layer
// over 0.6.1 that draws the given bitmap at the last location fix and can keep the map centred on it.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.model.DisplayModel;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer implements LocationListener {
    private final LocationManager locationManager;
    private final MapViewPosition mapViewPosition;
    private final Marker marker;
    private Location lastLocation;
    private boolean centerAtNextFix;
    private boolean snapToLocationEnabled;

    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
        this.marker = new Marker(null, bitmap, 0, 0);
    }

    /** Listens to every enabled provider; with centerAtFirstFix the map is centred on the next fix. */
    public synchronized void enableMyLocation(boolean centerAtFirstFix) {
        locationManager.removeUpdates(this);
        centerAtNextFix = centerAtFirstFix;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, this);
        }
    }

    public synchronized void disableMyLocation() {
        locationManager.removeUpdates(this);
    }

    public synchronized Location getLastLocation() {
        return lastLocation;
    }

    public synchronized boolean isSnapToLocationEnabled() {
        return snapToLocationEnabled;
    }

    /** While enabled, the map follows each fix. */
    public synchronized void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        this.snapToLocationEnabled = snapToLocationEnabled;
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLong latLong = new LatLong(location.getLatitude(), location.getLongitude());
        synchronized (this) {
            lastLocation = location;
            marker.setLatLong(latLong);
            if (centerAtNextFix || snapToLocationEnabled) {
                centerAtNextFix = false;
                mapViewPosition.setCenter(latLong);
            }
        }
        requestRedraw();
    }

    @Override
    public synchronized void setDisplayModel(DisplayModel displayModel) {
        super.setDisplayModel(displayModel);
        marker.setDisplayModel(displayModel);
    }

    @Override
    public void draw(BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        marker.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
    }
}
