/*
 * Shows a mapsforge map with POI, task and my-location layers, and picks the title, POI type and
 * stored filters from a start mode. onCreateView builds the layers and listeners and then
 * reapplies the static saved state. onStop writes zoom, centre, mode and snap flag into that
 * state, so the next instance reopens where the last one stopped. Map stop, zoom, location jumps,
 * filter-dialog searches and mode changes all lead to loadPOIsInCurrentView, which reloads the
 * task and POI layers for the visible area. Two banners report a missing GPS fix and a missing POI
 * database; tapping the POI banner starts a database download.
 */
package eu.nortetor.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import eu.dorrario.controls.TransEditText;
import eu.dorrario.controls.TransGPSInfo;
import eu.dorrario.controls.TransInfo;
import eu.dorrario.controls.TransToast;
import eu.dorrario.library.StorageHelper;
import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.library.GPSUtility;
import eu.nortetor.poi.FileDownloadManager;
import eu.nortetor.poi.IDownloadFailed;
import eu.nortetor.poi.IDownloadSuccess;
import eu.nortetor.poi.IOnUnzipError;
import eu.nortetor.poi.POIFilter;
import eu.nortetor.poi.POIFilters;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.poi.PoiFiltersDialog;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;

/**
 * The fragment is its own listener for clicks, touches, map use, stop and zoom, overlay location
 * jumps and POI upgrade completion; the routing callbacks only hide the progress bar.
 */
public class MapViewFragment extends BaseMapViewFragment implements IOnRoutingSuccess,
        IOnRoutingError, View.OnClickListener, IOnMapUse, IOnMapStop, IOnMapZoom,
        LocationListener, View.OnTouchListener, IOnLocationChanged, POIUtility.IOnUpgradeFinished {
    public GestureDetector gestureDetector;
    private MyLocationMarkerOverlay myLocationOverlay;
    private AlertDialog dialog;
    private AlertDialog alert;
    private TransEditText teSearch;
    /**
     * Guards against stacking filter dialogs: it is cleared when a dialog opens and set again in
     * that dialog's dismiss listener.
     */
    private Boolean showFilterDialog = true;
    /**
     * Long presses are consumed with no action; every other gesture keeps
     * SimpleOnGestureListener's defaults, and onTouch returns whatever the detector reports.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public void onLongPress(MotionEvent e) {
        }
    };
    private PoiFiltersDialog mFiltersDialog;
    /**
     * Decides the title, the POI type requested in loadPOIsInCurrentView and which stored filter
     * set is read.
     */
    private MapStartMode mapStartMode = MapStartMode.DEFAULT; //initial mode
    private TaskLayer taskLayer;
    private PoiLayer poiLayer;
    private TransToast toast;
    private TransGPSInfo mTransInfoNoGPS;
    private TransInfo mTransInfoNoPOI;
    /**
     * Static, so it is shared by every instance and outlives the fragment while the process lives;
     * it is null until the first onStop, and restoreMapState does nothing until then.
     */
    private static MapState mMapState;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, or after a
     * successful download.
     */
    private POIUtility.IOnUpgradeStarted mPoiDownloadStarted;

    public enum MapStartMode {
        IMPORTANT_PLACES, CAR_PARKS, GAS_STATIONS, DEFAULT, TASKS
    }

    /**
     * Factory used to open the map directly in a given mode.
     */
    public static MapViewFragment NewMapViewFragment(MapStartMode start_mode) {
        MapViewFragment mvf = new MapViewFragment();
        mvf.setMapStartMode(start_mode);
        return mvf;
    }

    public MapStartMode getMapStartMode() {
        return this.mapStartMode;
    }

    /**
     * Also writes the mode into the saved state, because restoreMapState copies
     * mMapState.mapStartMode back. For example, with CAR_PARKS saved, NewMapViewFragment(TASKS)
     * updates the state to TASKS, so the next onCreateView keeps TASKS instead of reverting.
     */
    public MapViewFragment setMapStartMode(MapStartMode mapStartMode) {
        this.mapStartMode = mapStartMode;
        if (mMapState != null)
            mMapState.mapStartMode = mapStartMode;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTitle(R.string.mapTitle);
        // Built here, before onCreateView installs this fragment as the map's touch listener,
        // because onTouch uses it straight away.
        gestureDetector = new GestureDetector(getActivity().getBaseContext(), gestureListener);
        toast = new TransToast(getActivity());
        toast.getToastImage().setImageResource(R.drawable.ic_current_pos_picker_popup);
        toast.getToastText().setText(R.string.mapActualPosition);
        // While a POI download runs, the no-POI banner shows the in-progress text; mTransInfoNoPOI
        // is only assigned in onCreateView.
        mPoiDownloadStarted = new POIUtility.IOnUpgradeStarted() {
            @Override
            public void onUpgradeStarted() {
                mTransInfoNoPOI.getTextView().setText(R.string.poiUpdateInProgress);
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null)
            dialog.dismiss();

        if (alert != null) {
            // The GPS alert is not cancelable by the user, so it is closed here when the fragment
            // leaves the foreground.
            alert.cancel();
        }
        // Mirrors onResume: location updates stop and both POI upgrade callbacks are removed, so
        // none of them reach a paused fragment.
        if (myLocationOverlay != null)
            myLocationOverlay.disableMyLocation();

        POIUtility.getInstance().unregisterOnUpgradeFinishedCallback(this);
        POIUtility.getInstance().unregisterOnUpgradeStartedCallback(mPoiDownloadStarted);
    }

    /**
     * Does nothing when the mode is unchanged; otherwise it updates the title and reloads the
     * layers for the new mode.
     */
    public void setNewMapMode(MapStartMode map_start_mode) {
        if (mapStartMode != map_start_mode) {
            mapStartMode = map_start_mode;
            setTitle(mapStartMode);
            resetPOIsInCurrentView();
        }
    }

    /**
     * Clears both layers at once and reloads 1000 ms later on a Handler bound to the calling
     * thread's looper.
     */
    private void resetPOIsInCurrentView() {
        clearPOIs();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPOIsInCurrentView();
            }
        }, 1000);
    }

    /**
     * Reads the mapStartMode field; callers pass that same field. DEFAULT and any unlisted mode
     * fall through to the generic map title.
     */
    private void setTitle(MapStartMode map_start_mode) {
        switch (mapStartMode) {
            case CAR_PARKS:
                setTitle(R.string.mainMenuActionCarParks);
                break;
            case IMPORTANT_PLACES:
                setTitle(R.string.mainMenuActionImportantPlaces);
                break;
            case GAS_STATIONS:
                setTitle(R.string.mainMenuActionGasStations);
                break;
            case TASKS:
                setTitle(R.string.mainMenuActionLoadUnload);
                break;
            default:
                setTitle(R.string.mapDefaultTitle);
                break;
        }
    }

    @Override
    public void onResume() {
        Log.e("Td2", "onResume");
        super.onResume();

        setTitle(mapStartMode);

        // With GPS off, the no-fix banner is marked as not working and hidden; with GPS on,
        // showTransInfoGPS decides whether it appears.
        if (!GPSUtility.getGpsUtility().isGPSEnabled()) {
            mTransInfoNoGPS.setLocationManagerWorking(false);
            mTransInfoNoGPS.hide();
        } else {
            mTransInfoNoGPS.setLocationManagerWorking(true);
            showTransInfoGPS();
        }

        // The flag passed to mapsforge's enableMyLocation asks it to centre at the first fix. That
        // happens only on a fresh start; with saved state the restored centre is kept.
        if (myLocationOverlay != null) {
            if (mMapState == null) {
                myLocationOverlay.enableMyLocation(true);
            } else {
                myLocationOverlay.enableMyLocation(false);
            }
        }

        // Kept in the field so loadPOIsInCurrentView can write the stored search text into it.
        teSearch = (TransEditText) getActivity().findViewById(R.id.teSearch);
        POIUtility.getInstance().registerOnUpgradeFinishedCallback(this);
        POIUtility.getInstance().registerOnUpgradeStartedCallback(mPoiDownloadStarted);
    }

    /**
     * Snapshot read back by restoreMapState. Without an overlay, snapToLocation keeps MapState's
     * default value.
     */
    private void saveMapState() {
        MapState ms = new MapState();
        ms.zoom = mapView.getModel().mapViewPosition.getZoomLevel();
        ms.location = mapView.getModel().mapViewPosition.getCenter();
        ms.mapStartMode = mapStartMode;

        if (myLocationOverlay != null)
            ms.snapToLocation = myLocationOverlay.isSnapToLocationEnabled();

        mMapState = ms;
    }

    private void restoreMapState() {
        if (mMapState != null) {
            mapView.getModel().mapViewPosition.setZoomLevel(mMapState.zoom);
            // A new LatLong is built from the saved coordinates rather than passing the stored
            // object back in.
            mapView.getModel().mapViewPosition.setCenter(new LatLong(mMapState.location.latitude, mMapState.location.longitude));
            mapStartMode = mMapState.mapStartMode;

            if (myLocationOverlay != null) {
                myLocationOverlay.setSnapToLocationEnabled(mMapState.snapToLocation);

                // When snapping was off, the current-position button is shown again so the user
                // can re-centre.
                if (!myLocationOverlay.isSnapToLocationEnabled() && currentPos != null)
                    currentPos.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While an update runs, the banner shows the progress text; otherwise it appears only when
        // no POI database is installed.
        if (POIUtility.getInstance().isUpdateInProgress()) {
            mTransInfoNoPOI.getTextView().setText(R.string.poiUpdateInProgress);
            mTransInfoNoPOI.show();
        } else {
            if (!POIUtility.isPOIDBInstalled())
                mTransInfoNoPOI.show();
            else
                mTransInfoNoPOI.hide();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saved on every stop so that a recreated fragment, or a new instance, can resume the same
        // view.
        saveMapState();
    }

    /**
     * The no-fix banner never appears over a visible POI banner. It is shown when the location
     * manager is off or the overlay has no fix yet.
     */
    private void showTransInfoGPS() {
        if (!mTransInfoNoPOI.isVisible()) {
            if (!mTransInfoNoGPS.isLocationManagerWorking()
                    || (myLocationOverlay != null && myLocationOverlay.getLastLocation() == null))
                mTransInfoNoGPS.show();
        }

        // While the map follows the location, the re-centre button is hidden.
        if (currentPos != null && myLocationOverlay != null && myLocationOverlay.isSnapToLocationEnabled())
            currentPos.setVisibility(View.GONE);
    }

    @Override
    public void onLocationChanged(Location location) {
        mTransInfoNoGPS.hide();

        if (currentPos != null && myLocationOverlay != null && myLocationOverlay.isSnapToLocationEnabled())
            currentPos.setVisibility(View.GONE);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPOIsInCurrentView();
            }
        }, 500);

        Log.e("Td2", "MapViewFragment - onLocationChanged");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        synchronized (this) {
            // OUT_OF_SERVICE may bring up the no-fix banner through showTransInfoGPS; any other
            // status hides it.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    showTransInfoGPS();
                    break;
                default:
                    mTransInfoNoGPS.hide();
                    break;
            }
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Only the flag changes; the banner is refreshed the next time showTransInfoGPS runs.
        mTransInfoNoGPS.setLocationManagerWorking(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        synchronized (this) {
            mTransInfoNoGPS.setLocationManagerWorking(false);
            showTransInfoGPS();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        switch (requestCode) {
            // Request code 2 matches the startActivityForResult call in
            // showGPSDisabledAlertToUser.
            case 2:
                returnFromGPSSettigns();
                break;
        }
    }

    public void returnFromGPSSettigns() {
        // If GPS came back on, it returns at once; otherwise the GPS alert is cancelled.
        if (GPSUtility.getGpsUtility().isGPSEnabled())
            return;

        if (alert != null)
            alert.cancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // The base class receives the inflated root as its container; mapView and currentPos are
        // null-checked after this call.
        super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);

        if (currentPos != null)
            currentPos.setVisibility(View.GONE);

        if (mapView != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_my_location);
            Bitmap bitmap = AndroidGraphicFactory.convertToBitmap(drawable);
            myLocationOverlay = new MyLocationMarkerOverlay(getActivity(), mapView, bitmap);

            if (myLocationOverlay != null)
                myLocationOverlay.addOnLocationChangeListener(this);
            mapView.setOnTouchListener(this);
            mapView.addOnMapUseListener(this);
            mapView.addOnMapStopListener(this);
            mapView.addOnMapZoomListener(this);

            poiLayer = new PoiLayer(getActivity(), mapView);
            taskLayer = new TaskLayer(getActivity(), mapView);

            // mapsforge draws layers in list order, so tasks are drawn over POIs and the location
            // marker over both.
            mapView.getLayerManager().getLayers().add(poiLayer);
            mapView.getLayerManager().getLayers().add(taskLayer);
            mapView.getLayerManager().getLayers().add(myLocationOverlay);

            // This local lookup shadows the field; the field itself is set in onResume from the
            // activity's views.
            TransEditText teSearch = (TransEditText) rootView.findViewById(R.id.teSearch);
            teSearch.setOnClickListener(this);

            if (savedInstanceState != null)
                Log.e("Td2", "savedInstanceState true");
            else
                Log.e("Td2", "savedInstanceState null");

            Log.e("Td2", "onCreateView");

            // Runs after the overlay exists, so the saved snap flag can be applied to it.
            restoreMapState();
        }

        // Both banners are found in the layout; onStart, onResume and the location callbacks call
        // them without null checks.
        mTransInfoNoGPS = (TransGPSInfo) rootView.findViewById(R.id.tiWaitingForGPSFix);
        mTransInfoNoPOI = (TransInfo) rootView.findViewById(R.id.tiNoPoi);

        if (mTransInfoNoPOI != null) {
            mTransInfoNoPOI.getTextView().setOnClickListener(this);
            // Only one banner shows at a time: showing the POI banner hides the no-fix banner.
            mTransInfoNoPOI.setAnimationShowListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mTransInfoNoGPS.hide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });
            mTransInfoNoPOI.setAnimationHideListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once hidden, the POI banner gets its default text back, so a later show does
                    // not keep the progress or error message, and the no-fix banner is shown
                    // again.
                    mTransInfoNoPOI.getTextView().setText(R.string.mapNoPOIInfo);
                    mTransInfoNoGPS.show();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Handled cases fall through to super.onClick, except the early returns in the banner
        // case. Any exception is printed and swallowed.
        try {
            switch (v.getId()) {
                case R.id.teSearch:
                    if (POIUtility.isPOIDBInstalled()) {
                        // The dismiss listener reloads the layers only when the dialog's search
                        // button was pressed, and in every case allows a new dialog.
                        if (showFilterDialog) {
                            showFilterDialog = false;
                            mFiltersDialog = new PoiFiltersDialog(getActivity(), this.mapStartMode);
                            mFiltersDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dismissedDialog) {
                                    PoiFiltersDialog returnDialog = (PoiFiltersDialog) dismissedDialog;

                                    if (returnDialog.getSearchButtonPresed())
                                        loadPOIsInCurrentView();

                                    showFilterDialog = true;
                                }
                            });
                            mFiltersDialog.show();
                        }
                    } else
                        mTransInfoNoPOI.show();
                    break;
                case R.id.btCurrentPosition:
                    checkMaps();
                    // centerAtMyLocation returns false when there is no fix, and then nothing else
                    // happens. On success the map snaps to the location and the layers reload 500
                    // ms later.
                    if (myLocationOverlay != null && myLocationOverlay.centerAtMyLocation()) {
                        toast.show();
                        showTransInfoGPS();
                        myLocationOverlay.setSnapToLocationEnabled(true);

                        if (currentPos != null)
                            currentPos.setVisibility(View.GONE);

                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadPOIsInCurrentView();
                            }
                        }, 500);
                    }
                    break;
                case R.id.transInfoText:
                    // Banner tap: if a database is installed, the banner is hidden; if an update
                    // is running, nothing happens; if there is no connection or no external
                    // storage, a toast is shown; otherwise a download starts.
                    if (POIUtility.isPOIDBInstalled()) {
                        mTransInfoNoPOI.hide();
                        return;
                    } else if (!POIUtility.getInstance().isUpdateInProgress()) {
                        if (!TransUtility.isConnectedToInternet(getActivity())) {
                            TransToast toast = new TransToast(getActivity());
                            toast.setText(R.string.poiInternetConnectionError);
                            toast.show();
                            return;
                        } else if (!StorageHelper.isExternalStorageAvailable()) {
                            TransToast toast = new TransToast(getActivity());
                            toast.setText(R.string.noSDCard);
                            toast.show();
                            return;
                        } else {
                            IDownloadSuccess successCallback = new IDownloadSuccess() {
                                @Override
                                public void onDownloadSuccess(FileDownloadManager.DownloadData dd) {
                                    // After a successful download the start callback is removed;
                                    // onResume registers it again.
                                    POIUtility.getInstance().unregisterOnUpgradeStartedCallback(mPoiDownloadStarted);
                                }
                            };
                            IDownloadFailed failCallback = new IDownloadFailed() {
                                @Override
                                public void onDownloadFailed(FileDownloadManager.DownloadData dd) {
                                    // A failed download or unzip leaves the banner visible with
                                    // the error text; onUpgradeFinished then hides it only if a
                                    // database exists.
                                    if (mTransInfoNoPOI != null)
                                        mTransInfoNoPOI.getTextView().setText(R.string.poiUpdateError);
                                }
                            };
                            IOnUnzipError unzipErrorCallback = new IOnUnzipError() {
                                @Override
                                public void onUnzipError() {
                                    if (mTransInfoNoPOI != null)
                                        mTransInfoNoPOI.getTextView().setText(R.string.poiUpdateError);
                                }
                            };

                            POIUtility.upgradeBuilder(getActivity())
                                    .setFailDownloadCallback(failCallback)
                                    .setUnzipErrorCallback(unzipErrorCallback)
                                    .setSuccessDownloadCallback(successCallback)
                                    .upgrade();
                        }
                    } else
                        return;
                    break;
            }
            super.onClick(v);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMapUse() {
        if (myLocationOverlay != null) {
            myLocationOverlay.setSnapToLocationEnabled(false);
            if (myLocationOverlay.getLastLocation() != null && currentPos != null)
                currentPos.setVisibility(View.VISIBLE);
        }
    }

    private void clearPOIs() {
        if (mapView != null) {
            if (poiLayer != null) {
                poiLayer.clearPOIs();
            }
            if (taskLayer != null) {
                taskLayer.clearPOIs();
            }
        }
    }

    private void loadPOIsInCurrentView() {
        // Delayed runnables can fire after the fragment is detached; the null activity check stops
        // the reload in that case.
        if (mapView != null && getActivity() != null) {
            // Nothing loads until the POI layer can report a visible rectangle.
            RectF visibleRect = poiLayer.getPOIMapRect();

            if (visibleRect != null) {
                // Types by mode: TASKS gives LOAD, CAR_PARKS and GAS_STATIONS give their own
                // types, and IMPORTANT_PLACES and DEFAULT stay ALL.
                int typ = POIUtility.POI_TYPES.ALL.getValue();

                SharedPreferences sp = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);

                POIFilters fiters = POIFilters.getFilters(sp, mapStartMode);

                if (mapStartMode == MapStartMode.TASKS)
                    typ = POIUtility.POI_TYPES.LOAD.getValue();

                if (mapStartMode == MapStartMode.CAR_PARKS)
                    typ = POIUtility.POI_TYPES.CAR_PARKS.getValue();
                else if (mapStartMode == MapStartMode.GAS_STATIONS)
                    typ = POIUtility.POI_TYPES.GAS_STATIONS.getValue();

                // The task layer reloads only for ALL or LOAD. For example, TASKS refreshes tasks
                // only, CAR_PARKS refreshes the POI layer only, and DEFAULT refreshes both.
                if (typ == POIUtility.POI_TYPES.ALL.getValue() || typ == POIUtility.POI_TYPES.LOAD.getValue()) {
                    taskLayer.clearPOIs();
                    taskLayer.loadData(typ, fiters);
                }

                if (typ != POIUtility.POI_TYPES.LOAD.getValue()) {
                    final POIFilter searchFilterText = POIFilters.getSearchFilter(sp, mapStartMode);

                    // With no stored filters for the mode, the POI layer keeps its current
                    // contents.
                    if (fiters != null) {
                        if (teSearch != null && searchFilterText != null) {
                            // Posted to the UI thread, so the search text is set there whichever
                            // thread triggers the reload.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    teSearch.setText(searchFilterText.getStringValue());
                                }
                            });
                        }

                        poiLayer.clearPOIs();
                        poiLayer.loadData(typ, fiters);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    void showProgressBar() {
        getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
    }

    void hideProgressBar() {
        getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
    }

    /**
     * Not cancelable: the positive button opens the location settings with request code 2, and the
     * negative button closes the alert. It is stored in alert so onPause and returnFromGPSSettigns
     * can close it.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogBuilder
                .setMessage(
                        getResources().getString(
                                R.string.mainMenuLoginMonitoringDialogMessageBody))
                .setTitle(getString(R.string.noGPSTitle))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(
                                R.string.mainMenuLoginMonitoringDialogPositiveButton),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(callGPSSettingIntent, 2);
                            }
                        });
        alertDialogBuilder.setNegativeButton(
                getResources().getString(
                        R.string.mainMenuLoginMonitoringDialogNegativeButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert = alertDialogBuilder.create();
        alert.show();
    }

    private void checkMaps() {

    }

    @Override
    public void onRouteError(RouteResponse request) {
        hideProgressBar();
    }

    @Override
    public void onRouteSuccess(RouteResponse request) {
        hideProgressBar();
    }

    @Override
    public void onMapStop(LatLong lastPoint) {
        Log.e("Td2", "onMapStop");
        loadPOIsInCurrentView();
    }

    @Override
    public void onMapZoom(int lastZoom, int actualZoom) {
        try {
            // Blocks the calling thread for 500 ms before reloading for the new zoom level.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        loadPOIsInCurrentView();
    }

    /**
     * Runs after a failed download too; the banner is hidden only when a database is installed,
     * and the view is refilled from it.
     */
    @Override
    public void onUpgradeFinished() {
        // Hiding the banner runs its hide animation listener, which resets the banner text and
        // shows the no-fix banner.
        if (POIUtility.isPOIDBInstalled())
            mTransInfoNoPOI.hide();
        loadPOIsInCurrentView();
    }
}
