package eu.nortetor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import eu.dorrario.controls.TransImageStateButton;
import eu.dorrario.controls.TransInfo;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.poi.BasePoiMarker;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.poi.PoiDetailsDescriptionFragment;
import eu.nortetor.poi.PoiTest;
import eu.nortetor.tasks.TaskDetailsFragment;
import eu.nortetor.tasks.TaskListVerticalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.util.MapViewProjection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyBitmap;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapViewFragmentTest.BitmapCopies.class)
public class MapViewFragmentTest {

    /**
     * Android's Bitmap.createBitmap(source) copies a mutable source (such as a view's drawing
     * cache, which the POI group icons are drawn from); Robolectric's legacy bitmap hands the
     * source back. This copies, as Android does.
     */
    @Implements(Bitmap.class)
    public static class BitmapCopies extends ShadowLegacyBitmap {
        @Implementation
        protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
            if (source.isMutable() && x == 0 && y == 0 && width == source.getWidth() && height == source.getHeight() && m == null) {
                return source.copy(source.getConfig(), false);
            }
            return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
        }
    }

    private TransMainActivity main;

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.mountExternalStorage();
        shadowOf((LocationManager) AppTest.app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theMapShowsTilesOwnPositionAndGroupedPoisThatOpenOrZoomIn() {
        MapViewFragment map = openFromMenu(2); // Important places
        TransInfo noPoi = (TransInfo) main.findViewById(R.id.tiNoPoi);
        assertTrue("no offer of the POI database", noPoi.isVisible());
        noPoi.getTextView().performClick();
        assertTrue(POIUtility.getInstance().isUpdateInProgress());
        assertEquals(main.getString(R.string.poiUpdateInProgress), noPoi.getTextView().getText().toString());
        // A failed download leaves the banner with its error, to try again.
        AppTest.failDownload(POIUtility.getInstance().getRequestId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(noPoi.isVisible());
        assertEquals(main.getString(R.string.poiUpdateError), noPoi.getTextView().getText().toString());
        noPoi.getTextView().performClick();
        AppTest.finishDownload(POIUtility.getInstance().getRequestId());
        AppTest.waitFor("the POI database", () -> POIUtility.isPOIDBInstalled() && !POIUtility.getInstance().isUpdateInProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(noPoi.isVisible());

        fix(map, 51.124, 16.982);
        assertEquals(new LatLong(51.124, 16.982), map.mapView.getModel().mapViewPosition.getCenter());
        AppTest.waitFor("the online tiles", () -> new File(main.getExternalCacheDir(), "tiles").list().length > 0);
        BasePoiLayer<?> pois = layer(map, PoiLayer.class);
        AppTest.waitFor("the POI markers", () -> pois.markersToDraw.size() == 2);
        BasePoiMarker group = pois.markersToDraw.get(0);
        assertEquals(2, group.getMembersCount());
        assertEquals(1, pois.markersToDraw.get(1).getMembersCount());

        map.getView().findViewById(R.id.btZoomOut).performClick();
        assertEquals(10, map.mapView.getModel().mapViewPosition.getZoomLevel());
        map.getView().findViewById(R.id.btZoomIn).performClick();
        assertEquals(12, map.mapView.getModel().mapViewPosition.getZoomLevel());

        tap(map, group.getLatLong());
        assertEquals(14, map.mapView.getModel().mapViewPosition.getZoomLevel());
        assertEquals(group.getLatLong(), map.mapView.getModel().mapViewPosition.getCenter());
        map.getView().findViewById(R.id.btZoomOut).performClick();
        tap(map, pois.markersToDraw.get(1).getLatLong());
        assertTrue(content() instanceof PoiDetailsDescriptionFragment);
    }

    @Test
    public void theFilterDialogKeepsItsChoicesAndTheMapShowsOnlyMatchingPois() {
        PoiTest.installPoiDatabase();
        MapViewFragment map = openFromMenu(2); // Important places
        fix(map, 51.124, 16.982);
        BasePoiLayer<?> pois = layer(map, PoiLayer.class);
        AppTest.waitFor("the POI markers", () -> pois.markersToDraw.size() == 2);

        map.getView().findViewById(R.id.teSearch).performClick();
        Dialog filters = ShadowDialog.getLatestDialog();
        touch(filters.findViewById(R.id.poiFilterShower));
        filters.findViewById(R.id.btPoiSearch).performClick();
        assertFalse(filters.isShowing());
        assertTrue(main.getSharedPreferences("Td2", Context.MODE_PRIVATE).getBoolean("IMPORTANT_PLACES-poiFilterShower", false));
        AppTest.waitFor("only the car park with showers", () -> pois.markersToDraw.size() == 1
                && pois.markersToDraw.get(0).getId() == 102);

        map.getView().findViewById(R.id.teSearch).performClick();
        assertTrue(((TransImageStateButton) ShadowDialog.getLatestDialog().findViewById(R.id.poiFilterShower)).isChecked());
    }

    @Test
    public void theMapSaysItWaitsForTheGpsFixUntilOneComes() {
        PoiTest.installPoiDatabase();
        MapViewFragment map = openFromMenu(2); // Important places
        TransInfo waiting = (TransInfo) main.findViewById(R.id.tiWaitingForGPSFix);
        assertTrue("no word of waiting for the GPS fix", waiting.isVisible());
        fix(map, 51.124, 16.982);
        assertFalse(waiting.isVisible());
    }

    @Test
    public void theDriversTasksInViewAreMarkersThatOpenTheTask() {
        AppTest.logIn("115-76", "kierowca1");
        main = (TransMainActivity) AppTest.launch().get();
        AppTest.waitFor("the driver's tasks", () -> content() instanceof TaskListVerticalFragment);
        MapViewFragment map = openMenuItem(5); // Loading places
        fix(map, 51.124, 16.982);
        BasePoiLayer<?> tasks = layer(map, TaskLayer.class);
        AppTest.waitFor("the task markers", () -> !tasks.markersToDraw.isEmpty());
        BasePoiMarker task = tasks.markersToDraw.get(0);
        assertEquals(1, tasks.markersToDraw.size());
        assertEquals(7001, task.getId());
        assertEquals(POIUtility.POI_TYPES.LOAD.getValue(), task.getType());
        assertTrue(layer(map, PoiLayer.class).markersToDraw.isEmpty());

        // Following the driver, the markers are reloaded after a move east and south too.
        map.getView().findViewById(R.id.btCurrentPosition).performClick();
        frame(map);
        AppTest.waitFor("the markers reloaded", () -> tasks.markersToDraw.size() == 1);
        fix(map, 52.531, 13.384);
        AppTest.waitFor("the Berlin task", () -> tasks.markersToDraw.size() == 1 && tasks.markersToDraw.get(0).getId() == 7003);
        fix(map, 52.237, 20.991);
        AppTest.waitFor("the Warsaw task", () -> tasks.markersToDraw.size() == 1 && tasks.markersToDraw.get(0).getId() == 7004);

        tap(map, tasks.markersToDraw.get(0).getLatLong());
        assertTrue(content() instanceof TaskDetailsFragment);
    }

    private MapViewFragment openFromMenu(int position) {
        main = Robolectric.buildActivity(TransMainActivity.class).setup().get();
        return openMenuItem(position);
    }

    private MapViewFragment openMenuItem(int position) {
        ListView menu = (ListView) main.getMainMenuFragment().getView();
        menu.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (MapViewFragment) content();
    }

    private Fragment content() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }

    /** A GPS fix, as the location manager hands it to a map that has been drawn. */
    private static void fix(MapViewFragment map, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        frame(map);
        shadowOf((LocationManager) AppTest.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        frame(map);
    }

    /**
     * What the map's drawing thread does once the view has moved: the frame shows the new position.
     * Robolectric's canvas cannot draw the tiles into the map's RGB_565 frame, which ends that
     * thread, so its part is done here.
     */
    private static void frame(MapViewFragment map) {
        shadowOf(Looper.getMainLooper()).idle();
        map.mapView.getModel().frameBufferModel.setMapPosition(map.mapView.getModel().mapViewPosition.getMapPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A finger's tap a little up and left of the point, where the marker's hit box lies. */
    private static void tap(MapViewFragment map, LatLong at) {
        Point p = new MapViewProjection(map.mapView).toPixels(at);
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) p.x - 8, (float) p.y - 8, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, (float) p.x - 8, (float) p.y - 8, 0));
        frame(map);
    }

    /** A finger's tap on a view that acts on its touch events. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Layer> T layer(MapViewFragment map, Class<T> type) {
        for (Layer layer : map.mapView.getLayerManager().getLayers()) {
            if (type.isInstance(layer)) {
                return (T) layer;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
