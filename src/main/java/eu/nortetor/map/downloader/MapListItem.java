/*
 * A map entry in the download list: extends MapServerFile with UI state (error, unzipping,
 * progress percentage, priority) and a capitalized display name and size string set once at
 * construction. The checked flag lives in the superclass and toggleChecked flips it. View type 0
 * tells the adapter and fragment that this is a map row, not a header.
 */
package eu.nortetor.map.downloader;

import android.view.LayoutInflater;
import android.view.View;

import eu.nortetor.db.model.Map;

public class MapListItem extends MapServerFile implements IMapListItem {

	View view = null;
	private boolean isError = false;
	private boolean isUnzipping = false;
	/**
	 * Percentage shown by the view holder as "N %"; reset() sets it back to 0.
	 */
	public int progressValue = 0;
	private int mPriority = 0;

	protected String mName = "";
	protected String mSize = "";

	public MapListItem(String name, float size) {
		super(name, size);
		// The first character comes from getShortName() upper-cased, followed by
		// getShortName() without its first character. It must be non-empty or substring throws.
		mName = getShortName().substring(0, 1).toUpperCase()
				+ getShortName().substring(1);
		mSize = String.valueOf(size);
	}

	public MapListItem(Map map) {
		super(map);
		mName = getShortName().substring(0, 1).toUpperCase()
				+ getShortName().substring(1);
		// The size is read from the superclass after super(map) has set it.
		mSize = String.valueOf(getSize());
	}

	/**
	 * 0 marks a map row; the adapter and fragment cast to MapListItem on this value.
	 */
	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	public View getView(LayoutInflater inflater, View convertView) {
		return view;
	}

	public View getView() {
		return view;
	}

	public void setIsError(boolean bError) {
		this.isError = bError;
	}

	public boolean isError() {
		return this.isError;
	}

	public void setUnzipping(boolean bSet) {
		this.isUnzipping = bSet;
	}

	public boolean isUnzipping() {
		return this.isUnzipping;
	}

	public void toggleChecked() {
		super.isChecked(!super.isChecked());
	}

	public int getprogressValue() {
		return this.progressValue;
	}

	public void reset() {
		progressValue = 0;
	}

	public void setPriority(int i) {
		mPriority = i;
	}

	public int getPriority() {
		return mPriority;
	}
}
