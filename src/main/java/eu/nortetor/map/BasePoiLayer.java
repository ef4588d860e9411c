/*
 * Abstract mapsforge layer that draws point-of-interest markers, merging POIs whose screen
 * positions lie within one scaled marker size into a single marker with a member count. Subclasses
 * load the data and turn POIs into markers; getComputedMarkers builds the grouped list while
 * reporting percent progress to the host and checking a given thread's interrupt flag so it can be
 * abandoned. draw recomputes the grouping scale when the zoom changes and paints only markers in
 * markersToDraw that lie inside the drawn box. The Context must be an IController, and the parking
 * icon's size serves both for grouping and for tap hit-testing.
 */
package eu.nortetor.map;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import eu.nortetor.R;
import eu.nortetor.library.IController;
import eu.nortetor.poi.BasePoiMarker;
import eu.nortetor.poi.POIFilters;
import eu.nortetor.poi.POIUtility;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.Canvas;
import org.mapsforge.core.model.BoundingBox;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.util.MapViewProjection;

public abstract class BasePoiLayer<T> extends Layer {
    protected IController mActivityController;
    List<T> mDataList = null;
    protected final int POI_MIN_ZOOM = 8;
    /**
     * Distance handed to POIUtility.getBoundingBox around the visible center in getPOIMapRect.
     */
    private final int POI_DISTANCE = 35000;
    /**
     * Interrupted and dropped in onDestroy if set.
     */
    Thread mBackgroundThread;
    protected Context mContext;
    AsyncTask<Void, Integer, Void> poisAsyncTask;
    protected MapView mapView;
    private MapViewProjection mProjection;
    /**
     * Taken with markerWidth from the parking icon in the constructor; they are the base grouping
     * distances in pixels.
     */
    private int markerHeight = 0;
    private int markerWidth = 0;
    private float mGroupDistanceFactor = 1;
    /**
     * Starts at 0 so the first draw at any real zoom level fires onZoomChange and computes the
     * grouping factor.
     */
    private byte lastComputedZoomLvl = 0;
    protected Bitmap bitmapParking;

    /**
     * Read by draw and onTap, emptied by clearPOIs and set to null in onDestroy.
     */
    List<BasePoiMarker> markersToDraw = new ArrayList<BasePoiMarker>();

    /**
     * ctx must implement IController or the cast throws ClassCastException. The projection is
     * built once here and reused by grouping and tap handling.
     */
    public BasePoiLayer(Context ctx, MapView mapView) {
        this.mapView = mapView;
        this.mProjection = new MapViewProjection(mapView);
        this.mContext = ctx;
        mActivityController = (IController) ctx;

        Drawable drParking = ctx.getResources().getDrawable(R.drawable.poi_parking);
        bitmapParking = AndroidGraphicFactory.convertToBitmap(drParking);
        markerHeight = bitmapParking.getHeight();
        markerWidth = bitmapParking.getWidth();
    }

    /**
     * Hook for subclasses, called from draw with the previous and new zoom before the grouping
     * factor is updated; empty here.
     */
    public void onZoomChange(int lastZoom, int actualZoom) {
    }

    @Override
    public synchronized void draw (org.mapsforge.core.model.BoundingBox boundingBox, byte zoomLevel, Canvas canvas, Point topLeftPoint) {
        if (zoomLevel != lastComputedZoomLvl) {
            onZoomChange(lastComputedZoomLvl, zoomLevel);
            lastComputedZoomLvl = zoomLevel;
            // Both levels are bytes, so the division is integer: with max 18, zoom 12 gives 1,
            // zoom 8 gives 2 and zoom 5 gives 3, widening the grouping distance as the map zooms
            // out.
            mGroupDistanceFactor = mapView.getModel().mapViewPosition.getZoomLevelMax() / mapView.getModel().mapViewPosition.getZoomLevel();
        }

        // DRAWING
        try {
            // An exception while drawing one marker stops the rest for this frame and is only
            // printed.
            for (BasePoiMarker markerToDraw : markersToDraw) {
                if (boundingBox.contains(markerToDraw.getLatLong())) {
                    markerToDraw.draw(boundingBox, zoomLevel, canvas, topLeftPoint);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the markers before dropping the list and the map reference, then interrupts the
        // background thread if one was set.
        clearPOIs();
        markersToDraw = null;
        mapView = null;

        if (mBackgroundThread != null) {
            mBackgroundThread.interrupt();
            mBackgroundThread = null;
        }
    }

    public void clearPOIs() {
        if (markersToDraw != null) {
            markersToDraw.clear();
        }
    }

    /**
     * Returns null when the center point can't be computed or the box call fails.
     */
    public RectF getPOIMapRect () {
        RectF result = null;
        try {

            LatLong centerPoint = getCenterPoint();
            if (centerPoint != null) {
                result = POIUtility.getBoundingBox(centerPoint.latitude, centerPoint.longitude, POI_DISTANCE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Groups greedily in list order: each POI joins the first marker already made that is within
     * grouping distance, raising its member count, or else becomes a new marker. With a 40 px wide
     * marker and factor 1, a POI 30 px to the right that is also close enough vertically joins it;
     * at 50 px it gets its own marker. An empty list returns an empty list with no progress
     * reported; an interrupt stops adding and skips the remaining refreshes, returning the partial
     * list.
     */
    List<BasePoiMarker> getComputedMarkers(List<T> poiList, Thread t) {
        List<BasePoiMarker> resultMarkersList = new ArrayList<BasePoiMarker>();
        try {

            Boolean addMarkerToDraw = true;
            int progress = 0;
            for (T markerToAdd : poiList) {
                progress++;
                if (t.isInterrupted()) {
                    break;
                }

                // progress counts from 1, so the last POI reports exactly 100, e.g. 3 POIs give
                // 33, 66 and 100; size is never zero inside the loop.
                int percents = (progress * 100) / poiList.size();
                mActivityController.setLoaderProgress(percents);

                // a POI close to an already added marker joins its group instead of getting its own marker
                for (BasePoiMarker markerToDraw : resultMarkersList) {
                    if (t.isInterrupted()) {
                        break;
                    }
                    if (!drawSecondMarker(markerToDraw, markerToAdd)) {
                        addMarkerToDraw = false;
                        markerToDraw.increaseGroupMembersCounter();
                        break;
                    }
                }
                if (addMarkerToDraw) {
                    BasePoiMarker marker = createMarkerBasedOnPOI(markerToAdd);
                    resultMarkersList.add(marker);
                }
                // Reset so the next POI starts out as a candidate for its own marker.
                addMarkerToDraw = true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (BasePoiMarker refresMarker : resultMarkersList) {
            if (t.isInterrupted()) {
                break;
            }
            if (refresMarker != null) {
                refresMarker.refresh();
            }
        }
        return resultMarkersList;
    }

    protected abstract void loadData(int poiType, POIFilters filters);
    protected abstract BasePoiMarker createMarkerBasedOnPOI(T poi);
    protected abstract LatLong getLatLong(T poi);
    protected abstract BasePoiMarker createMarker(Context context, Bitmap bitmapMarker, LatLong latLongCenter);

    private double getDiff(double val1, double val2) {
        // Absolute difference of the two values.
        return (val1 > val2) ? val1 - val2 : val2 - val1;
    }

    /** true if the POI is far enough from the marker to be drawn as a separate marker **/
    private Boolean drawSecondMarker(Marker markerA, T markerB) {
        // Defaults to true, so with no projection or on a projection error the POI gets its own
        // marker.
        Boolean result = true;
        if (mProjection != null) {
            try {
                Point pointA = mProjection.toPixels(markerA.getPosition());
                Point pointB = mProjection.toPixels(getLatLong(markerB));

                // The cast truncates, e.g. 40.9 px counts as 40.
                int pointXDistance = (int) getDiff(pointA.x, pointB.x);
                int pointYDistance = (int) getDiff(pointA.y, pointB.y);
                // Far enough on either axis keeps them apart; grouping needs both distances within
                // the scaled marker size.
                if (pointXDistance > (markerWidth*mGroupDistanceFactor) || pointYDistance > (markerHeight*mGroupDistanceFactor)) {
                    result = true;
                } else {
                    result = false;
                }
            } catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) {
        // The hit box runs from the marker's position up and left by one parking-icon size in
        // pixels. Only the first marker hit gets the tap, and the parent's result is returned
        // either way.
        for (BasePoiMarker marker : markersToDraw) {
            Point point = mProjection.toPixels(marker.getPosition());
            LatLong l = mProjection.fromPixels((point.x - bitmapParking.getWidth()), (point.y - bitmapParking.getHeight()));
            try {
                BoundingBox bbox = new BoundingBox(marker.getLatLong().latitude, l.longitude, l.latitude, marker.getLatLong().longitude);
                if (bbox.contains(tapLatLong)) {
                    marker.onTap(tapLatLong, layerXY, tapXY);
                    break;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return super.onTap(tapLatLong, layerXY, tapXY);
    }

    /**
     * Returns an all-zero rect when there is no map or projection fails; left and top come from
     * pixel (0,0), right and bottom from the focused rect's bottom-right corner.
     */
    protected RectF getVisibleMapRect() {
        RectF result = new RectF();
        try {
            Rect visibleRect = new Rect();
            LatLong leftUpCorner = new LatLong(0,0);
            LatLong rightDownCorner = new LatLong(0,0);

            if (mapView != null) {
                mapView.getFocusedRect(visibleRect);

                MapViewProjection mProjection = new MapViewProjection(mapView);
                leftUpCorner = mProjection.fromPixels(0, 0);
                rightDownCorner = mProjection.fromPixels(visibleRect.right, visibleRect.bottom);

                if (leftUpCorner != null && rightDownCorner != null) {
                    result.left = (float) leftUpCorner.longitude;
                    result.right = (float) rightDownCorner.longitude;
                    result.bottom = (float) (rightDownCorner.latitude);
                    result.top = (float) (leftUpCorner.latitude);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Projects the middle pixel of the focused rect, e.g. a 1080 by 1920 rect gives pixel (540,
     * 960); returns null without a map or on error.
     */
    private LatLong getCenterPoint() {
        LatLong result = null;
        try {
            if (mapView != null) {

                Rect visibleRect = new Rect();
                mapView.getFocusedRect(visibleRect);

                int latCenterPix = visibleRect.right / 2;
                int lonCenterPix = visibleRect.bottom / 2;

                MapViewProjection mProjection = new MapViewProjection(mapView);

                result = mProjection.fromPixels(latCenterPix, lonCenterPix);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
