package eu.nortetor.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.POI_ParkingsGasStations;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.server.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiTest {

    @Before
    public void setUp() {
        AppTest.server();
        AppTest.mountExternalStorage();
    }

    /** The POI database as the app installs it when it is missing: the server's archive, downloaded and unzipped. */
    public static void installPoiDatabase() {
        POIUtility.upgradeBuilder(AppTest.app()).quietUpgrade();
        AppTest.finishDownload(POIUtility.getInstance().getRequestId());
        AppTest.waitFor("the POI database to be unzipped", () -> !POIUtility.getInstance().isUpdateInProgress());
    }

    @Test
    public void installsTheMissingDatabaseAndChecksTheServerOnceADay() throws Exception {
        POIUtility poi = POIUtility.getInstance();
        DownloadManager downloads = (DownloadManager) AppTest.app().getSystemService(Context.DOWNLOAD_SERVICE);
        POIUtility.upgradeBuilder(AppTest.app()).quietUpgrade();
        assertTrue(poi.isUpdateInProgress());
        assertEquals("https", shadowOf(shadowOf(downloads).getRequest(poi.getRequestId())).getUri().getScheme());
        AppTest.finishDownload(poi.getRequestId());
        AppTest.waitFor("the POI database to be unzipped", () -> !poi.isUpdateInProgress());
        assertEquals("Parking TIR Strzegomska", DatabaseManager.getInstance().getDBPOI().getPOIById(102).getname());
        assertFalse("the archive is left in the downloads", new File(shadowOf(shadowOf(downloads).getRequest(poi.getRequestId())).getDestination().getPath()).exists());

        // The same day nothing is asked.
        int asked = shadowOf(downloads).getRequestCount();
        POIUtility.upgradeBuilder(AppTest.app()).quietUpgrade();
        assertFalse(poi.isUpdateInProgress());
        assertEquals(asked, shadowOf(downloads).getRequestCount());

        // A day later the server's database is newer than the one installed (where the car park had
        // another name): it is downloaded again and read from then on.
        DatabaseManager.getInstance().getDBPOIHelper().getPOI_ParkingsGasStationsDao()
                .updateRaw("UPDATE ParkingsGasStations SET name = ? WHERE idPoi = ?", "Parking TIR", "102");
        long day = 24 * 3600 * 1000L;
        newerDatabaseADayLater(poi);
        assertTrue(poi.isUpdateInProgress());
        assertFalse(POIUtility.isPOIDBInstalled());
        AppTest.finishDownload(poi.getRequestId());
        AppTest.waitFor("the new POI database", () -> !poi.isUpdateInProgress());
        assertTrue(POIUtility.isPOIDBInstalled());
        assertEquals("Parking TIR Strzegomska", DatabaseManager.getInstance().getDBPOI().getPOIById(102).getname());

        // A day later again the server has nothing newer.
        lastCheck(System.currentTimeMillis() - 2 * day);
        asked = shadowOf(downloads).getRequestCount();
        POIUtility.upgradeBuilder(AppTest.app()).quietUpgrade();
        AppTest.waitFor("the check", () -> !poi.isUpdateInProgress());
        assertEquals(asked, shadowOf(downloads).getRequestCount());
        assertTrue(System.currentTimeMillis() - poi.getLastPOI_DB_UpdateDate().getTime() < day);
    }

    @Test
    public void aFailedUpdateKeepsTheInstalledDatabase() {
        POIUtility poi = POIUtility.getInstance();
        installPoiDatabase();

        // A day later the server's database is newer, but its download fails.
        newerDatabaseADayLater(poi);
        AppTest.failDownload(poi.getRequestId());
        assertFalse(poi.isUpdateInProgress());
        assertTrue(POIUtility.isPOIDBInstalled());
        assertEquals("Parking TIR Strzegomska", DatabaseManager.getInstance().getDBPOI().getPOIById(102).getname());
    }

    @Test
    public void detailsShowThePoiOnAMiniMapAndThePhoneOpensTheDialler() {
        installPoiDatabase();
        TransMainActivity main = Robolectric.buildActivity(TransMainActivity.class).setup().get();
        PoiDetailsDescriptionFragment details = new PoiDetailsDescriptionFragment();
        Bundle args = new Bundle();
        args.putInt("idPoi", 102);
        details.setArguments(args);
        main.switchContent(details);
        AppTest.waitFor("the details", details::isResumed);

        View view = details.getView();
        assertEquals("Parking TIR Strzegomska", text(view, R.id.tvPoiDetailsName));
        assertEquals("ul. Strzegomska 160, 54-432 Wrocław", text(view, R.id.tvPoiDetailsAddress));
        assertEquals(main.getString(R.string.mainMenuActionCarParks), text(view, R.id.tvPoiDetailsType));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ivPoiTypeWc).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ivPoiTypeShower).getVisibility());
        MapView miniMap = (MapView) view.findViewById(R.id.mapView);
        LatLong where = new LatLong(51.122f, 16.99f);
        assertEquals(where, miniMap.getModel().mapViewPosition.getCenter());
        boolean marker = false;
        for (Layer layer : miniMap.getLayerManager().getLayers()) {
            marker |= layer instanceof Marker && where.equals(((Marker) layer).getLatLong());
        }
        assertTrue("no marker on the mini map", marker);

        view.findViewById(R.id.tvPoiDetailsPhone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
    }

    @Test
    public void filtersNarrowThePoisByTypeSizeNameAndFacilities() throws Exception {
        installPoiDatabase();
        SharedPreferences prefs = AppTest.app().getSharedPreferences("Td2", Context.MODE_PRIVATE);
        MapViewFragment.MapStartMode mode = MapViewFragment.MapStartMode.IMPORTANT_PLACES;
        RectF wroclaw = POIUtility.getBoundingBox(51.1, 16.98, 15000);
        assertEquals("[101, 102, 103, 104]", ids(0, wroclaw, POIFilters.getFilters(prefs, mode)));
        assertEquals("[102, 104]", ids(POIUtility.POI_TYPES.CAR_PARKS.getValue(), wroclaw, POIFilters.getFilters(prefs, mode)));
        prefs.edit().putBoolean("IMPORTANT_PLACES-poiFilterLarge", true).commit();
        assertEquals("[104]", ids(0, wroclaw, POIFilters.getFilters(prefs, mode)));
        prefs.edit().putBoolean("IMPORTANT_PLACES-poiFilterSmall", true).commit();
        assertEquals("[101, 103]", ids(0, wroclaw, POIFilters.getFilters(prefs, mode)));
        prefs.edit().putString("IMPORTANT_PLACESteSearch", "Legnicka").commit();
        assertEquals("[103]", ids(0, wroclaw, POIFilters.getFilters(prefs, mode)));
        prefs.edit().putBoolean("IMPORTANT_PLACES-poiFilterMechanic", true).putString("IMPORTANT_PLACESteSearch", "").commit();
        assertEquals("[103]", ids(0, wroclaw, POIFilters.getFilters(prefs, mode)));
    }

    private static String ids(int type, RectF box, POIFilters filters) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (POI_ParkingsGasStations poi : DatabaseManager.getInstance().getDBPOI().getFilteredPOIsFromBox(type, box, filters)) {
            ids.add(poi.getidPoi());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    /** A day after the last check the server's database is newer than the one installed, and its download begins. */
    private static void newerDatabaseADayLater(POIUtility poi) {
        long day = 24 * 3600 * 1000L;
        lastCheck(System.currentTimeMillis() - 2 * day);
        poi.setPOI_DB_CreationDate(new Date(new File("stubs/standin/maps/poi.db.zip").lastModified() - day));
        POIUtility.upgradeBuilder(AppTest.app()).quietUpgrade();
        long first = poi.getRequestId();
        AppTest.waitFor("a new download", () -> poi.getRequestId() != first);
    }

    private static void lastCheck(long millis) {
        AppTest.app().getSharedPreferences("Td2", Context.MODE_PRIVATE).edit()
                .putLong(Constants.getSharedPreferencesOptionsPOIDbLastUpdateDate(), millis).commit();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
