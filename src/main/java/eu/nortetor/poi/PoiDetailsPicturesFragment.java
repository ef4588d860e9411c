package eu.nortetor.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.nortetor.R;

/**
 * The pictures tab of PoiDetailsFragment. The POI database holds no pictures, so the tab shows that
 * there are none.
 */
public class PoiDetailsPicturesFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_poi_details_tab_pictures, container, false);
	}
}
