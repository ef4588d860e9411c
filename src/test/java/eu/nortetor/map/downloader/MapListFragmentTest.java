package eu.nortetor.map.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import eu.dorrario.library.StorageHelper;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.notifications.NotificationUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.view.MapView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MapListFragmentTest {

    private static final String MAP = "wroclaw.pl.ghz";
    private TransMainActivity main;

    @Test
    public void theServersMapsDownloadOnWifiOnlyAndAreCancelledUnzippedShownAndDeleted() {
        DownloadManager downloads = (DownloadManager) AppTest.app().getSystemService(Context.DOWNLOAD_SERVICE);
        openList();
        assertEquals(0f, item().getSize(), 0);

        // On mobile data nothing is downloaded.
        choose();
        assertEquals(main.getString(R.string.mapWifiNotEnabled), message());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        wifi();
        press();
        assertTrue(item().isDownloading());
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(shadowOf(downloads).getRequest(item().getDownloadId())).getAllowedNetworkTypes());
        assertEquals("https", shadowOf(shadowOf(downloads).getRequest(item().getDownloadId())).getUri().getScheme());
        choose();
        confirm();
        assertFalse(item().isDownloading());
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // A failed download shows on its row until the map is chosen again.
        choose();
        AppTest.failDownload(item().getDownloadId());
        assertTrue(item().isError());
        choose();
        assertFalse(item().isError());
        AppTest.finishDownload(item().getDownloadId());
        File maps = new File(StorageHelper.getStorage(), "transtask/maps/wroclaw.pl");
        AppTest.waitFor("the unzipped map", () -> item().isLocal());
        assertTrue(new File(maps, "wroclaw.map").isFile());

        // The map screen shows it.
        ListView menu = (ListView) main.getMainMenuFragment().getView();
        menu.performItemClick(null, 2, 0);
        boolean shown = false;
        for (Layer layer : ((MapView) content().getView().findViewById(R.id.mapView)).getLayerManager().getLayers()) {
            shown |= layer instanceof TileRendererLayer;
        }
        assertTrue("the map screen does not show the downloaded map", shown);

        main.onBackPressed();
        AppTest.waitFor("the list again", () -> content() instanceof MapListFragment && item() != null);
        choose();
        confirm();
        assertFalse(maps.exists());
        assertFalse(item().isLocal());
    }

    @Test
    public void aTabletWithoutMobileDataDownloadsTheMapOnWifi() {
        DownloadManager downloads = (DownloadManager) AppTest.app().getSystemService(Context.DOWNLOAD_SERVICE);
        openList();

        wifi();
        ConnectivityManager connectivity = (ConnectivityManager) AppTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null); // no mobile radio
        choose();
        assertTrue(item().isDownloading());
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void theMapScreenOpensOnTheDownloadedMap() {
        openList();
        wifi();
        choose();
        AppTest.finishDownload(item().getDownloadId());
        AppTest.waitFor("the unzipped map", () -> item().isLocal());

        ListView menu = (ListView) main.getMainMenuFragment().getView();
        menu.performItemClick(null, 2, 0);
        MapView map = (MapView) content().getView().findViewById(R.id.mapView);
        // The map file's start position and zoom level.
        assertEquals(new LatLong(51.115, 17.035), map.getModel().mapViewPosition.getCenter());
        assertEquals(14, map.getModel().mapViewPosition.getZoomLevel());
    }

    /** The list on the main screen, opened as the download notification opens it, with the server's maps in it. */
    private void openList() {
        AppTest.server();
        AppTest.mountExternalStorage();
        main = Robolectric.buildActivity(TransMainActivity.class,
                new Intent().putExtra(NotificationUtility.INTENT_FRAGMENT_CHANGE, MapListFragment.class.getName())).setup().get();
        AppTest.waitFor("the server's maps", () -> item() != null);
    }

    private Fragment content() {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }

    /** The map's row in the list, or null while the list is not there. */
    private MapListItem item() {
        ListView list = (ListView) main.findViewById(R.id.maplistNew);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof MapListItem && MAP.equals(((MapListItem) row).getName())) {
                return (MapListItem) row;
            }
        }
        return null;
    }

    /** Checks the map's row and presses the button under the list. */
    private void choose() {
        ListView list = (ListView) main.findViewById(R.id.maplistNew);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item()) {
                list.performItemClick(null, i, i);
            }
        }
        press();
    }

    private void press() {
        main.findViewById(R.id.btMapDownloadButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The device on Wi-Fi, with mobile data off. */
    private static void wifi() {
        ConnectivityManager connectivity = (ConnectivityManager) AppTest.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
