/*
 * Callback receiving an updated Android Location object from its caller.
 */
package eu.nortetor.map;

import android.location.Location;

public interface IOnLocationChanged {
    void onLocationChanged(Location location);
}
