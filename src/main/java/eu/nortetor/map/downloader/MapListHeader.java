package eu.nortetor.map.downloader;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Section title row of the map list. View type 1 marks it as a row that cannot be selected; the
 * adapter draws it from getName().
 */
public class MapListHeader implements IMapListItem {

	private final String mTitle;

	public MapListHeader(String title) {
		mTitle = title;
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		return convertView;
	}

	@Override
	public String getName() {
		return mTitle;
	}

	/**
	 * A header has no download, so it matches none.
	 */
	@Override
	public long getDownloadId() {
		return -1;
	}
}
