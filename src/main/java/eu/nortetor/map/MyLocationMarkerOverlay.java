/*
 * Extends mapsforge's location overlay so that registered listeners are told only about large
 * moves: when a fix differs from the last reported one by more than half the visible span in
 * latitude or longitude. The base class still handles every fix for drawing and snapping.
 * MapViewFragment registers here to reload POIs, and also uses centerAtMyLocation to re-centre the
 * map on the last fix.
 */
package eu.nortetor.map;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.util.MapViewProjection;

public class MyLocationMarkerOverlay extends MyLocationOverlay {
    protected MapView mapView;
    /**
     * Listeners are called in the order they were added; null is ignored and duplicates are kept.
     */
    List<IOnLocationChanged> locationChangedListeners = new ArrayList<IOnLocationChanged>();
    /**
     * The last reported location, and the reference point for the next comparison; it starts as a
     * blank Location.
     */
    Location tmpLocation = new Location("");

    public MyLocationMarkerOverlay(Context context, MapView mapView, Bitmap bitmap) {
        super(context, mapView.getModel().mapViewPosition, bitmap);
        this.mapView = mapView;
    }

    public void addOnLocationChangeListener(IOnLocationChanged listener) {
        if (listener != null) locationChangedListeners.add(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        // The base overlay processes the fix first, so the marker and any snapping are updated
        // whether or not listeners are told.
        super.onLocationChanged(location);

        try {
            if (!location.equals(tmpLocation)) {
                if (tmpLocation == null)
                    tmpLocation = location;

                if (tmpLocation != null) {
                    Rect rc = new Rect();
                    mapView.getFocusedRect(rc);

                    MapViewProjection mProjection = new MapViewProjection(mapView);
                    // Get points and check this points visibility in current view
                    if (mapView.getModel().frameBufferModel.getMapPosition() != null) {
                        // The distance from the drawn frame's centre to its top-left corner is half
                        // the visible span (the base call has already moved the map's centre). For
                        // example, a view 0.2° high and 0.4° wide gives limits of 0.1° latitude and
                        // 0.2° longitude. A 0.25° move in longitude notifies; a 0.15° move does not.
                        LatLong mc = mapView.getModel().frameBufferModel.getMapPosition().latLong;
                        LatLong leftUpCorner = mProjection.fromPixels(0, 0);
                        Double diff_lat = mc.latitude - leftUpCorner.latitude;
                        Double diff_long = mc.longitude - leftUpCorner.longitude;
                        Double act_diff_lat = tmpLocation.getLatitude() - location.getLatitude();
                        Double act_diff_long = tmpLocation.getLongitude() - location.getLongitude();

                        // Either axis exceeding its half-span is enough; both limits are compared
                        // as absolute values, so the direction of the move does not matter.
                        if (Math.abs(act_diff_long) > Math.abs(diff_long) || Math.abs(act_diff_lat) > Math.abs(diff_lat)) {
                            Log.e("Td2", "MyLocationOverlay - onLocationChanged");

                            if (locationChangedListeners.size() > 0) {
                                for (IOnLocationChanged event : locationChangedListeners)
                                    event.onLocationChanged(location);
                            }

                            // Updated only after notifying, so small drifts add up against the
                            // last reported point until one crosses the limit.
                            tmpLocation = location;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions are reported to Crashlytics and swallowed, so a bad fix does not escape
            // this overlay's location callback.
            Crashlytics.logException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Returns false and leaves the map unchanged without a fix; it does not turn on snapping, so
     * callers do that themselves.
     */
    public Boolean centerAtMyLocation() {
        Boolean result = false;
        Location location = getLastLocation();
        if (location != null) {
            mapView.getModel().mapViewPosition.setCenter(new LatLong(
                    location.getLatitude(), location.getLongitude()));
            result = true;
        }
        return result;
    }

    @Override
    synchronized public void setSnapToLocationEnabled(boolean snapToLocationEnabled) {
        super.setSnapToLocationEnabled(snapToLocationEnabled);
    }
}
