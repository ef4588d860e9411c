/*
 * Adapts a list of IMapListItem entries into rows for an AmazingListView, drawing map entries
 * (view type 0) and section header rows (any other type) from one row layout. Rows are recycled: a
 * newly inflated row gets a MapListItemViewHolder stored as its tag, and a reused row fetches that
 * holder back. Because a recycled row can show either kind, each branch of getAmazingView resets
 * the visibility, text style and background of the widgets it uses. The section and pinned-header
 * methods return fixed values, and the built-in section header is always hidden.
 */
package eu.nortetor.map.downloader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;

import eu.nortetor.R;

import java.util.List;

public class MapListAdapter extends AmazingAdapter {

	private LayoutInflater inflater;
	private Context context = null;
	/**
	 * Held by reference, so changes the owner makes to this list appear once notifyChanged is
	 * called.
	 */
	private List<IMapListItem> mapList;

	View convertView = null;
	/**
	 * Typeface read from the name view each time a row is inflated; map rows put it back because
	 * header rows switch the name view to bold.
	 */
	Typeface typeFance = null;

	public MapListAdapter(Context pContext, List<IMapListItem> pMapList) {
		inflater = LayoutInflater.from(pContext);
		this.context = pContext;
		this.mapList = pMapList;
	}

	public void notifyChanged() {
		this.notifyDataSetChanged();
	}

	public int progress = 0;

	@Override
	public int getCount() {
		// If the list is null, size() throws, the catch keeps the count at 0 and the list shows
		// empty.
		int iCount = 0;
		try {
			iCount = mapList.size();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return iCount;
	}

	@Override
	public Object getItem(int position) {
		if (mapList != null) {
			return mapList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is rebuilt.
		return position;
	}

	@Override
	protected void bindSectionHeader(View view, int position,
			boolean displaySectionHeader) {
		// Sections are drawn as ordinary MapListHeader rows, so the adapter's own header view
		// stays hidden.
		view.findViewById(R.id.header).setVisibility(View.GONE);
	}

	@Override
	public View getAmazingView(int position, View view, ViewGroup parent) {

		convertView = view;
		MapListItemViewHolder holder = null;

		// Only new rows pay for inflation and findViewById; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.maplist_item, null);
			holder = new MapListItemViewHolder();

			holder.tvMapName = (TextView) convertView
					.findViewById(R.id.list_content1);

			holder.tvMapSize = (TextView) convertView
					.findViewById(R.id.list_content2);
			holder.tvMapStatus = (TextView) convertView
					.findViewById(R.id.elementStatus);
			holder.ivStateIcon = (ImageView) convertView
					.findViewById(R.id.listImage);
			holder.tvPercentage = (TextView) convertView
					.findViewById(R.id.downloadingPercents);
			typeFance = holder.tvMapName.getTypeface();
			convertView.setTag(holder);
		} else {
			holder = (MapListItemViewHolder) convertView.getTag();
		}

		IMapListItem item = this.mapList.get(position);

		// View type 0 marks a map row, which is what makes the cast to MapListItem below valid.
		if (item.getViewType() == 0) {
			// Get the data item for this position
			MapListItem mapIteam = (MapListItem) mapList.get(position);
			// prepare map name string. Always start from upper case letter
			String mapName = mapIteam.getNameWithCountry().substring(0, 1)
					.toUpperCase()
					+ mapIteam.getShortName().substring(1);
			float mapSize = mapIteam.getSize();
			// A recycled row may last have shown a header, which hid these views, so they are made
			// visible again.
			holder.ivStateIcon.setVisibility(View.VISIBLE);
			holder.tvPercentage.setVisibility(View.VISIBLE);
			holder.tvMapStatus.setVisibility(View.VISIBLE);
			holder.tvMapSize.setVisibility(View.VISIBLE);
			holder.tvMapName.setText(mapName);
			holder.tvMapName.setTextColor(Color.parseColor("#3d3d3d"));
			holder.tvMapName.setTextSize(22);
			// Undoes the bold typeface that the header branch may have set on this recycled view.
			holder.tvMapName.setTypeface(typeFance);

			// A size of 12.5 gives the text "12.5 MB".
			holder.tvMapSize.setText(String.valueOf(mapSize) + " MB");

			if (!mapIteam.isChecked()) {
				convertView.setBackgroundResource(R.drawable.maplist_item);
			} else {
				convertView
						.setBackgroundResource(R.drawable.maplist_item_selected);
			}

			// Sets the status text, the percentage and the state icon from the item's flags.
			holder.drawCheckedState(mapIteam);
		} else {
			MapListHeader mapIteam = (MapListHeader) mapList.get(position);
			holder.tvMapName.setText(mapIteam.getName());
			holder.tvMapName.setTextColor(Color.parseColor("#00538a"));
			holder.tvMapName.setTextSize(16);
			holder.tvMapName.setTypeface(null, Typeface.BOLD);

			// Header rows show only the name, so the map-specific views are hidden.
			holder.ivStateIcon.setVisibility(View.GONE);
			holder.tvPercentage.setVisibility(View.GONE);
			holder.tvMapStatus.setVisibility(View.GONE);
			holder.tvMapSize.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.maplist_item);
		}

		return convertView;
	}

	@Override
	protected void onNextPageRequested(int i) {
	}

	@Override
	public void configurePinnedHeader(View view, int i, int i1) {

	}

	/**
	 * No section index is provided: every position maps to section 0 and there is no section list.
	 */
	@Override
	public int getPositionForSection(int arg0) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public String[] getSections() {
		return null;
	}
}
