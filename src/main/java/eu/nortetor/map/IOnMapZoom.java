/*
 * Callback receiving the previous and the new map zoom levels.
 */
package eu.nortetor.map;

public interface IOnMapZoom {
    void onMapZoom(int lastZoom, int actualZoom);
}
