package eu.nortetor.map;

import android.content.Context;
import android.graphics.RectF;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Task;
import eu.nortetor.library.model.User;
import eu.nortetor.poi.BasePoiMarker;
import eu.nortetor.poi.POIFilters;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.poi.TaskPoiMarker;
import eu.nortetor.server.Constants;
import eu.nortetor.tasks.TaskDetailsFragment;

import java.util.List;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;

/**
 * Loads the current user's open tasks inside the visible box on a background thread and turns them
 * into load and unload markers. The POI filters do not apply to tasks.
 */
public class TaskLayer extends BasePoiLayer<Task> {

	public TaskLayer(Context context, MapView mapView_) {
		super(context, mapView_);
	}

	@Override
	public synchronized void loadData(int poiType, POIFilters filters) {
		final User user = Constants.getInstance().getCurrnetUser();
		if (mapView == null || user == null || user.getTransUser() == null
				|| mapView.getModel().mapViewPosition.getZoomLevel() < POI_MIN_ZOOM) {
			return;
		}
		final RectF visibleRect = getVisibleMapRect();
		// A newer call supersedes the running one, which drops its result.
		if (mBackgroundThread != null) {
			mBackgroundThread.interrupt();
		}
		mBackgroundThread = new Thread() {
			@Override
			public void run() {
				List<Task> tasks = DatabaseManager.getInstance().getDBTask()
						.getAllTasksForTransUserIdFromBox(user.getTransUser().getIdTransUser(), visibleRect);
				if (isInterrupted()) { return; }
				markersToDraw = getComputedMarkers(tasks, this);
				requestRedraw();
			}
		};
		mBackgroundThread.start();
	}

	@Override
	protected LatLong getLatLong(Task task) {
		return new LatLong(task.getLat(), task.getLon());
	}

	@Override
	protected BasePoiMarker createMarkerBasedOnPOI(Task task) {
		BasePoiMarker marker = createMarker(mContext, bitmapParking, getLatLong(task));
		marker.setType("loading".equals(task.getTaskType()) ? POIUtility.POI_TYPES.LOAD.getValue()
				: POIUtility.POI_TYPES.UNLOAD.getValue());
		marker.setId(task.getIdTask());
		return marker;
	}

	@Override
	protected BasePoiMarker createMarker(Context context, Bitmap bitmap, LatLong geoPoint) {
		bitmap.incrementRefCount();
		TaskPoiMarker marker = new TaskPoiMarker(context, geoPoint, bitmap, 0, -bitmap.getHeight() / 2) {
			@Override
			public boolean onTap(LatLong geoPoint, Point viewPosition, Point tapPoint) {
				// A single task opens its details; a group recentres on itself and zooms in by 2.
				if (getMembersCount() == 1) {
					mActivityController.switchContent(TaskDetailsFragment.newInstance(getId()));
				} else {
					TaskLayer.this.mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(getLatLong(),
							(byte) (TaskLayer.this.mapView.getModel().mapViewPosition.getZoomLevel() + 2)));
				}
				return true;
			}
		};
		marker.setDisplayModel(mapView.getModel().displayModel);
		return marker;
	}
}
