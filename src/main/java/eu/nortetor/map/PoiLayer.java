/*
 * Loads the POIs inside the visible map area from the POI database on a background thread and
 * turns them into tappable markers. loadData checks the zoom and the database and interrupts the
 * previous load before it starts a new thread. That thread runs the query, passes a copy of the
 * results to getComputedMarkers, stores the outcome in markersToDraw and requests a redraw,
 * turning the activity's progress indicator on and off around the work. Tapping a marker with one
 * member opens that POI's details; tapping any other marker zooms in two levels around it.
 */
package eu.nortetor.map;

import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.POI_ParkingsGasStations;
import eu.nortetor.library.TransFragmentActivity;
import eu.nortetor.poi.POIFilters;
import eu.nortetor.poi.PoiDetailsDescriptionFragment;
import eu.nortetor.poi.PoiMarker;

import java.util.ArrayList;
import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;

public class PoiLayer extends BasePoiLayer<POI_ParkingsGasStations> {
	
	List<POI_ParkingsGasStations> mPoiList = null;	

	public PoiLayer(Context context, MapView mapView_) {
		super(context, mapView_);
	}	
	
	@Override
	public synchronized void loadData(final int mapStartMode, final POIFilters poiFilters) {
		if (mapView == null || mapView.getModel().mapViewPosition == null) {
			return;
		}
		// Below zoom 8 nothing is queried, and the markers already drawn stay as they are.
		if (mapView.getModel().mapViewPosition.getZoomLevel() < 8) {
			if (mActivityController != null) {
				mActivityController.setIndeterminate(false);
			}		
			return;
		}
		final RectF visibleRect = getVisibleMapRect();	
		if (visibleRect != null) {

			// The interrupt does not stop a query already running; the old thread checks its flag
			// only after the query and then drops its results.
			if (mBackgroundThread != null) {
				mBackgroundThread.interrupt();
			}
			
			// If the database does not exist, the helper is restarted and this call loads nothing;
			// a later loadData tries again.
			if (!DatabaseManager.getInstance().getDBPOIHelper().databaseExists()) {
				DatabaseManager.getInstance().restartPOIDBHelper();
				if (mActivityController != null) {
					mActivityController.setIndeterminate(false);
				}
				return;
			}
			mBackgroundThread = new Thread() {
				
				@Override
				public void run() {
					List<POI_ParkingsGasStations> poiList = null;
					
					if (mActivityController != null) {
						mActivityController.setIndeterminate(true);
					}					
					
					try {					
						poiList = DatabaseManager.getInstance().getDBPOI().getFilteredPOIsFromBox(mapStartMode, visibleRect, poiFilters);						
					} catch (Exception e) {
						// After a failed query poiList stays null, so the indicator is switched
						// off and the layer only redraws.
						DatabaseManager.getInstance().restartPOIDBHelper();
						Crashlytics.logException(e);
						e.printStackTrace();
					}

					// An interrupted thread returns without clearing the indicator; the thread
					// that replaced it sets the indicator itself.
					if (isInterrupted()) { return; }

                    if (poiList != null) {                    	
						// The results are copied because the query list is cleared
						// once the markers are computed.
						List<POI_ParkingsGasStations> visiblePoiList = new ArrayList<POI_ParkingsGasStations>();
						for (POI_ParkingsGasStations poiMarker : poiList) {
							visiblePoiList.add(poiMarker);
							
						}						
						Log.e("Td2", "visiblePoiList" + visiblePoiList.size());
						if (mActivityController != null) {
							mActivityController.setIndeterminate(false);
						}
						// markersToDraw is written from this thread, and requestRedraw then shows
						// the new set.
						markersToDraw = getComputedMarkers(visiblePoiList, this);
						poiList.clear();	                	
                    } else {
                    	if (mActivityController != null) {
                    		mActivityController.setIndeterminate(false);
                    	}
				 	}

					requestRedraw();						
				}
			};
			mBackgroundThread.start();
		}
	}

	@Override
	protected LatLong getLatLong(POI_ParkingsGasStations poiMarker) {		
		return new LatLong((poiMarker.getlat()),(poiMarker.getlon()));
	}

	@Override
	protected PoiMarker createMarkerBasedOnPOI(POI_ParkingsGasStations poi) {

		PoiMarker georeferencedMarker = null;
		try {
			if (mapView != null) {
				// Every POI gets the same bitmap, whatever its type.
				Bitmap bitmap = bitmapParking;

				LatLong geoPoint = getLatLong(poi);

				georeferencedMarker = createMarker(mContext, bitmap, geoPoint);

				georeferencedMarker.setDisplayModel(mapView.getModel().displayModel);
				georeferencedMarker.setType(poi.gettype());
				georeferencedMarker.setId(poi.getidPoi());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when mapView is null or building the marker threw.
		return georeferencedMarker;
	}

	@Override
	protected PoiMarker createMarker(Context context, Bitmap bitmap, LatLong geoPoint) {
		// Every marker holds a reference to the shared bitmap, so the count rises once per marker.
		bitmap.incrementRefCount();
		// A 40-pixel-high bitmap gives -20, which lifts it by half its height so its bottom edge
		// sits on the point.
		int offsetY = -bitmap.getHeight() / 2;		

		PoiMarker transMarker = new PoiMarker(context, geoPoint, bitmap, 0, offsetY) {
			@Override
			public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
				// The cast below needs mContext to be a TransFragmentActivity; the fragment gets
				// the POI id under "idPoi".
				if ( getMembersCount() == 1) {
					PoiDetailsDescriptionFragment fragment = new PoiDetailsDescriptionFragment();

					Bundle args = new Bundle();
					args.putInt("idPoi", this.getId()); 
					
					fragment.setArguments(args);
					((TransFragmentActivity) mContext).switchContent(fragment);
				} else {
					// Recentres on the marker two zoom levels deeper, e.g. from 12 to 14.
					PoiLayer.this.mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(this.getLatLong(), (byte) (PoiLayer.this.mapView.getModel().mapViewPosition.getZoomLevel() + 2)));
				}
				return true;
			}
		};

		transMarker.setDisplayModel(mapView.getModel().displayModel);
		return transMarker;
	}
}
