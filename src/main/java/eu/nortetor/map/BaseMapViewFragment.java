/*
 * Fragment base that hosts an OnlineMap view and forwards its own lifecycle callbacks to it, each
 * guarded by a null check because the map is found only in onCreateView. onCreateView takes the
 * map and the zoom and current-position buttons from the container rather than inflating a layout,
 * and returns null. The zoom buttons change the level by two within fixed limits, and setMarker
 * centers the map on a point and adds a marker layer. onDestroyView and onDestroy both release the
 * map and null the field, so only the first of them does the cleanup.
 */
package eu.nortetor.map;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.crashlytics.android.Crashlytics;

import eu.nortetor.R;
import eu.nortetor.library.TransFragment;

import org.mapsforge.core.model.LatLong;

public class BaseMapViewFragment extends TransFragment implements View.OnClickListener{
    /**
     * Null until onCreateView runs and again after onDestroyView or onDestroy; onClick uses it
     * without a check and relies on its catch.
     */
    protected OnlineMap mapView;
    protected ImageButton currentPos;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Td2", "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Log.e("Td2", "onPause");
        super.onPause();
        if(mapView != null)
            mapView.onPause();
    }

    @Override
    public void onResume() {
        Log.e("Td2", "onResume");
        super.onResume();
        if(mapView != null)
            mapView.onResume();
    }

    @Override
    public void onDestroy() {
        Log.e("Td2", "onDestroy");
        super.onDestroy();
        // Android calls onDestroyView before onDestroy, so this branch runs only if the map was
        // not cleared there; it also calls destroy, which onDestroyView does not.
        if(mapView != null) {
            mapView.onDestroy();
            mapView.destroy();
            mapView = null;
        }
    }

    @Override
    public void onDetach() {
        Log.e("Td2", "onDetach");
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        Log.e("Td2", "onDestroyView");
        super.onDestroyView();
        // Calls only onDestroy on the map, not destroy, then drops the field so later callbacks
        // skip it.
        if(mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
    }

    @Override
    public void onLowMemory() {
        Log.e("Td2", "onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onStart() {
        Log.e("Td2", "onStart");
        super.onStart();
        if(mapView != null)
            mapView.onStart();
    }

    @Override
    public void onStop() {
        Log.e("Td2", "onStop");
        super.onStop();
        if(mapView != null)
            mapView.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Td2", "onCreateView");
        // container must be non-null and already hold the map view; all widgets are looked up in
        // it, not in a view of this fragment.
        mapView = (OnlineMap)container.findViewById(R.id.mapView);

        // If loadMaps fails, zoom limits and button listeners are never set, so these buttons get
        // no handler from this fragment.
        if(mapView.loadMaps()) {
            // Set minimum zoom level to 4
            mapView.getModel().mapViewPosition.setZoomLevelMin((byte) 4);
            // Set maximum zoom level to 18
            mapView.getModel().mapViewPosition.setZoomLevelMax((byte) 18);

            ImageButton btZoomIn = (ImageButton) container.findViewById(R.id.btZoomIn);
            btZoomIn.setOnClickListener(this);
            ImageButton btZoomOut = (ImageButton) container.findViewById(R.id.btZoomOut);
            btZoomOut.setOnClickListener(this);

            currentPos = (ImageButton) container.findViewById(R.id.btCurrentPosition);
            currentPos.setOnClickListener(this);
        }

        // Returning null means the fragment has no view of its own; the widgets it drives belong
        // to the container.
        return null;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btZoomIn:
                    // At 18 or above the button does nothing; otherwise it adds 2, e.g. level 12
                    // becomes 14.
                    if (mapView.getModel().mapViewPosition.getZoomLevel() < 18) {
                        byte currentZoom = mapView.getModel().mapViewPosition.getZoomLevel();
                        mapView.getModel().mapViewPosition.setZoomLevel((byte) (currentZoom + 2));
                    }
                    break;
                case R.id.btZoomOut:
                    // At 4 or below the button does nothing; otherwise it subtracts 2, e.g. level
                    // 10 becomes 8.
                    if (mapView.getModel().mapViewPosition.getZoomLevel() > 4) {
                        byte currentZoom = mapView.getModel().mapViewPosition.getZoomLevel();
                        mapView.getModel().mapViewPosition.setZoomLevel((byte) (currentZoom - 2));
                    }
                    break;
            }
            // Every click, zoom or not, is passed on to the parent class inside the try, so its
            // failures are also only printed.
            super.onClick(v);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the map is gone. Centers first so the point is in view; each call adds
     * another marker layer and earlier markers stay. Failures are printed and also sent to
     * Crashlytics.
     */
    public void setMarker(float lat, float lon, int bitmapResource){
        if(mapView != null) {
            try {
                LatLong geoPointPoiDescription = new LatLong(lat, lon);

                mapView.getModel().mapViewPosition.setCenter(geoPointPoiDescription);
                mapView.getLayerManager().getLayers().add(MapsForgeUtils.createMarker(getActivity(), bitmapResource, geoPointPoiDescription));
            } catch (Exception ex) {
                ex.printStackTrace();
                Crashlytics.logException(ex);
            }
        }
    }
}
