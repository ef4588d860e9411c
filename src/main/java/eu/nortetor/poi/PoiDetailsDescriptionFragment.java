/*
 * Shows the description tab for one POI. onCreate loads the POI from the database using the
 * "idPoi" argument. onCreateView then sets up the map, places a marker chosen by POI type, and
 * fills the name, address, type and amenity icons. Clicks on the three buttons show placeholder
 * toasts, and the phone views open the dialer.
 */
package eu.nortetor.poi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.POI_ParkingsGasStations;
import eu.nortetor.map.BaseMapViewFragment;

public class PoiDetailsDescriptionFragment extends BaseMapViewFragment implements View.OnClickListener {

    private Button btFavorite;
    private Button btRate;
    private Button btReportProblem;

    /**
     * Stays 0 when there are no arguments or the key is absent, and 0 is treated as meaning no
     * POI.
     */
    private int idPoi;

    /**
     * Null when no id was given or the lookup found nothing; each use below checks for null.
     */
    private POI_ParkingsGasStations poi;

    private TextView tvPoiName;
    private TextView tvPoiType;
    private TextView tvPoiAddress;
    private ImageView imgPoiPhone;
    private TextView tvPoiPhone;
    private TextView tvPoiWebsite;
    private TextView tvPoiDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve data rather than extracting from bundle in onCreateView
        final Bundle bundle = getArguments();
        // getInt yields 0 for a missing key, so no database lookup happens in that case.
        if (bundle != null) {
            idPoi = bundle.getInt("idPoi");
            if (idPoi != 0) {
                poi = DatabaseManager.getInstance().getDBPOI().getPOIById(idPoi);
            }
        }

        Log.e("Td2", "idPoi " + idPoi);
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.poiDetailsTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        View v = inflator.inflate(R.layout.fragment_poi_details_tab_description,
                container, false);

        // The base class receives the inflated layout as its container; mapView and currentPos are
        // its fields and are null-checked before use.
        super.onCreateView(inflator, (ViewGroup) v, savedInstanceState);

        //Set up map and POI marker
        if (mapView != null) {
            mapView.setClickable(true);
            mapView.setBuiltInZoomControls(false);
            // Zoom is limited to levels 6 through 18.
            mapView.getModel().mapViewPosition.setZoomLevelMin((byte) 6);
            mapView.getModel().mapViewPosition.setZoomLevelMax((byte) 18);
            // The default marker stays for every type except gas stations (1) and car parks (2),
            // so LOAD and UNLOAD use it too.
            int bitmapResource = R.drawable.task_details_map_marker;

            if (poi != null) {
                if(poi.gettype() == POIUtility.POI_TYPES.GAS_STATIONS.getValue())
                    bitmapResource = R.drawable.poi_gas;
                else if (poi.gettype() == POIUtility.POI_TYPES.CAR_PARKS.getValue())
                    bitmapResource = R.drawable.poi_parking;
                setMarker(poi.getlat(), poi.getlon(), bitmapResource);
            }
        }

        if (currentPos != null)
            currentPos.setVisibility(View.GONE);

        btFavorite = (Button) v.findViewById(R.id.bt_poi_details_tab_description_favorite);
        btFavorite.setOnClickListener(this);

        btRate = (Button) v.findViewById(R.id.bt_poi_details_tab_description_rate);
        btRate.setOnClickListener(this);

        btReportProblem = (Button) v.findViewById(R.id.bt_poi_details_tab_description_report_problem);
        btReportProblem.setOnClickListener(this);

        tvPoiName = (TextView) v.findViewById(R.id.tvPoiDetailsName);
        // Every view is given this click listener, but onClick only acts on the three buttons and
        // the phone views; the others reach only super.onClick.
        tvPoiName.setOnClickListener(this);

        tvPoiType = (TextView) v.findViewById(R.id.tvPoiDetailsType);
        tvPoiType.setOnClickListener(this);

        tvPoiAddress = (TextView) v.findViewById(R.id.tvPoiDetailsAddress);
        tvPoiAddress.setOnClickListener(this);

        imgPoiPhone = (ImageView) v.findViewById(R.id.poi_details_phone_image);
        imgPoiPhone.setOnClickListener(this);

        tvPoiPhone = (TextView) v.findViewById(R.id.tvPoiDetailsPhone);
        tvPoiPhone.setOnClickListener(this);

        tvPoiWebsite = (TextView) v.findViewById(R.id.tvPoiDetailsWebsite);
        tvPoiWebsite.setOnClickListener(this);

        tvPoiDescription = (TextView) v.findViewById(R.id.tvPoiDetailsDescription);
        tvPoiDescription.setOnClickListener(this);

        if (poi != null) {

            tvPoiName.setText(poi.getname());
            tvPoiAddress.setText(poi.getadress());

            // Only a value of 1 shows the icon; any other value leaves the layout's default
            // visibility.
            if (poi.gethasWc() == 1) {
                ImageView imgPoiHasWc = (ImageView) v.findViewById(R.id.ivPoiTypeWc);
                imgPoiHasWc.setVisibility(View.VISIBLE);
            }
            if (poi.gethasBathroom() == 1) {
                ImageView imgPoiHasShower = (ImageView) v.findViewById(R.id.ivPoiTypeShower);
                imgPoiHasShower.setVisibility(View.VISIBLE);
            }
            // Types other than gas stations and car parks keep the type text from the layout.
            if (poi.gettype() == POIUtility.POI_TYPES.GAS_STATIONS.getValue())
                tvPoiType.setText(this.getActivity().getResources().getString(R.string.mainMenuActionGasStations));
            if (poi.gettype() == POIUtility.POI_TYPES.CAR_PARKS.getValue())
                tvPoiType.setText(this.getActivity().getResources().getString(R.string.mainMenuActionCarParks));
        }

        return v;
    }

    @Override
    public void onClick(View view) {

        // Calls the base handler first, so it runs for every click before the checks below.
        super.onClick(view);

        if (view == btFavorite) {
            // TODO Controller for adding POI to favorite
            Toast.makeText(getActivity(), "Add to Favorite", Toast.LENGTH_SHORT).show();
        } else if (view == btRate) {
            // TODO Controller for Rating POI
            Toast.makeText(getActivity(), "Rate", Toast.LENGTH_SHORT).show();
        } else if (view == btReportProblem) {
            // TODO Controller for delivering POI problem to server
            Toast.makeText(getActivity(), "Report Problem", Toast.LENGTH_SHORT).show();
        } else if(view == tvPoiPhone || view == imgPoiPhone){
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The number is the phone text view's trimmed content with a "tel:" prefix;
            // ACTION_DIAL opens the dialer prefilled and does not place the call.
            callIntent.setData(Uri.parse("tel:"+tvPoiPhone.getText().toString().trim()));
            startActivity(callIntent);
        }
    }
}
