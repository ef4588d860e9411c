/*
 * Single-method callback that is passed a mapsforge LatLong map position.
 */
package eu.nortetor.map;

import org.mapsforge.core.model.LatLong;

public interface IOnMapStop {
    void onMapStop(LatLong latLong);
}
