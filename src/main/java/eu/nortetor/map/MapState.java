/*
 * Plain holder of map zoom (default 12), location, snap flag, start mode.
 */
package eu.nortetor.map;

import org.mapsforge.core.model.LatLong;

public class MapState {
    public byte zoom = 12;
    public LatLong location;
    public boolean snapToLocation;
    public MapViewFragment.MapStartMode mapStartMode;
}
