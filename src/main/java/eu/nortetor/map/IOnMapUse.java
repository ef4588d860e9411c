/*
 * Callback without arguments, signalling to its listener that the map was used.
 */
package eu.nortetor.map;

public interface IOnMapUse {
    void onMapUse();
}
