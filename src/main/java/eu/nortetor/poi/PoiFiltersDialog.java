/*
 * Shows a dialog with filter toggle buttons and a search field for one map mode, titled by that
 * mode. The layout is set in the constructor, so onCreate can look up views, wire clicks and load
 * saved state through readSharedPreferences. While loading, it records in preferencesMapping which
 * view id belongs to which preference key, and writeSharedPreferences walks that mapping on
 * search. getSearchButtonPresed tells the caller whether a search button closed the dialog rather
 * than the close button.
 */
package eu.nortetor.poi;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransEditText;
import eu.dorrario.controls.TransImageStateButton;
import eu.nortetor.R;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.server.Constants;

/**
 *
 * Pop up dialog with POI filters and search text for the current map mode.<br>
 * Filter states and search text are stored in shared preferences.
 *
 */

public class PoiFiltersDialog extends Dialog implements android.view.View.OnClickListener {

	public static final String MAP_MODE_PARAM = "mapMode";

	private TextView dialogTitle;

	private TransEditText teSearch;
	private TransAcceptButton btPoiSearch;
	private ImageButton btPopupDialogClose;
	private Button btSearchLoop;
	/**
	 * Maps a filter button's view id to its preference key; filled in readSharedPreferences and
	 * read back in writeSharedPreferences.
	 */
	private SparseArray<String> preferencesMapping = new SparseArray<String>();

	private MapViewFragment.MapStartMode mapMode = MapViewFragment.MapStartMode.DEFAULT;
	
	private Boolean searchButtonPressed = false;
	//============================================================
	//constructor
	//============================================================

	public PoiFiltersDialog(Context context, MapViewFragment.MapStartMode mode) {
		super(context);
		this.mapMode = mode;
		// The no-title feature has to be requested before setContentView, otherwise the window
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_poi_filters);
	}

	//============================================================
	//fill controls
	//============================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//search button
		btPoiSearch = (TransAcceptButton) findViewById(R.id.btPoiSearch);
		btPoiSearch.setOnClickListener(this);

		//edittext for search
		teSearch = (TransEditText) findViewById(R.id.teSearch);

        //close button
		btPopupDialogClose = (ImageButton) findViewById(R.id.btPopupDialogClose);
		btPopupDialogClose.setOnClickListener(this);

        // loop search button
        btSearchLoop = (Button) findViewById(R.id.btSearchLoop);
        btSearchLoop.setOnClickListener(this);

		dialogTitle = (TextView) findViewById(R.id.dialogTitle);

		switch (mapMode) {
			case CAR_PARKS:
				dialogTitle.setText(R.string.mainMenuActionCarParks);
				break;

			case IMPORTANT_PLACES:
				dialogTitle.setText(R.string.mainMenuActionImportantPlaces);
				break;

			case GAS_STATIONS:
				dialogTitle.setText(R.string.mainMenuActionGasStations);
				break;

			case DEFAULT:
			default:
				dialogTitle.setText(R.string.mapDefaultTitle);
				break;
		}

		// synchronize filters checked state
		readSharedPreferences();

	}

	private void readSharedPreferences() {

		// Each filter's key comes from POIUtility.generatePreferencesKey for the current mode, so
		// every mode keeps its own filter states in the Td2 preferences file. A missing key leaves
		// the button unchecked.
		SharedPreferences settings = getContext().getSharedPreferences("Td2", Context.MODE_PRIVATE);
		for(Constants.sharedPreferencesPoiFilters filter: Constants.sharedPreferencesPoiFilters.values()) {
			String paramName = POIUtility.generatePreferencesKey(mapMode, filter);
			boolean enabled = false;
			if (settings.contains(paramName)) {
				enabled = settings.getBoolean(paramName, false);
			}

			// the view id is looked up by the filter's name
			try {
				// Reads the static R.id field named exactly like the filter constant. If there is
				// no such field, the exception is printed and the filter gets no mapping entry, so
				// its state is neither shown nor saved.
				Integer id = (Integer) R.id.class.getField(filter.name()).get(null);
				if (id != null) {
					preferencesMapping.append(id, paramName);
					View v = findViewById(id);
					if(v instanceof TransImageStateButton) {
						((TransImageStateButton)v).setChecked(enabled);
					}
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}

        // The search text key is the mode's string form followed by teSearch; setSelection puts
        // the cursor after the restored text.
        if (settings.contains(mapMode + "teSearch")) {
            String filterStr = settings.getString(mapMode + "teSearch", "");
            teSearch.setText(filterStr);
            teSearch.setSelection(filterStr.length());
        }
	}

	private void writeSharedPreferences() {
		SharedPreferences settings = getContext().getSharedPreferences("Td2", Context.MODE_PRIVATE);
		for (int i = 0; i < preferencesMapping.size(); i++) {
			View v = findViewById(preferencesMapping.keyAt(i));
			if (v instanceof TransImageStateButton) {
				// Each button's state is committed in its own edit; only views that are
				// TransImageStateButton instances are saved.
				settings.edit().putBoolean(preferencesMapping.valueAt(i), ((TransImageStateButton) v).isChecked()).commit();
			}

		}

		settings.edit().putString(mapMode + "teSearch", teSearch.getText().toString()).commit();
	}

    public Boolean getSearchButtonPresed() {
        return searchButtonPressed;
    }
	//============================================================
	//manage events
	//============================================================

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

            // Both search buttons mark the search as pressed and save filters and text before
            // dismissing, so a dismiss listener reading getSearchButtonPresed sees true and the
            // stored state. The close button dismisses without saving.
            case R.id.btSearchLoop:
            case R.id.btPoiSearch:
                //search button
                //close popup
                searchButtonPressed = true;
                writeSharedPreferences();
                dismiss();
                break;


			case R.id.btPopupDialogClose:
				dismiss(); //close
				break;

		}
	}

}
