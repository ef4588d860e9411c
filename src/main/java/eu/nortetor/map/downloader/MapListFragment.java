/*
 * Screen that lists maps in three groups (in progress, downloaded, others), lets the user check
 * maps, then queues downloads or, after a confirmation dialog, cancels or deletes them. Data comes
 * from the MapDownloaderManager singleton; the fragment listens to MapManagerEvent between onStart
 * and onStop, and events lead to prepareList, which rebuilds the items list that MapListAdapter
 * renders. prepareList reads headers 0 to 2, which prepareListView adds, so prepareListView has to
 * run first. The button label and enabled state are recomputed from the checked items by
 * refreshDownloadButton. Both dialogs use this fragment as their OK listener, which deletes or
 * cancels every checked item.
 */
package eu.nortetor.map.downloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.foound.widget.AmazingListView;

import eu.dorrario.library.StorageHelper;
import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.library.StringUtility;
import eu.nortetor.library.TransFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MapListFragment extends TransFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener,
		IMapManagerListener {

	/**
	 * Static, so it is shared by all instances; index 0 is the in-progress header, 1 the
	 * downloaded header, 2 the others header.
	 */
	static List<MapListHeader> headers = new ArrayList<MapListHeader>();

	View mapListLoader;
	AmazingListView mapList = null;
	MapListAdapter adapter = null;
	AlertDialog deleteConfirmDialog = null;
	View composerheaderView = null;

	/**
	 * The same list object is passed to the adapter; prepareList clears and refills it in place,
	 * so the adapter sees the new rows after a notify.
	 */
	List<IMapListItem> items = new ArrayList<IMapListItem>();
	/**
	 * Totals computed by refreshDownloadButton and read by onClick to refuse a download that is
	 * empty or too large.
	 */
	float selectedMapsSizeMB = 0;
	int selectedItems = 0;

	// used in the confirmation dialog message when maps should be cancelled
	int mapsToRemoveOrCancelCount = 0;
	/**
	 * Counted in onClick and shown in the delete dialog message.
	 */
	int mapsToDelete = 0;

	/**
	 * Scroll position saved before the adapter is replaced, so the list can return to it.
	 */
	int firstVisiblePosition = 0;
	int topOffset = 0;

	public MapDownloaderManager mManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mManager = MapDownloaderManager.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setTitle(R.string.mapListTitle);
		View rootView = inflater.inflate(R.layout.fragment_mapslist, container,
				false);

		Button btn = (Button) rootView.findViewById(R.id.btMapDownloadButton);
		btn.setOnClickListener(this);

		mapList = (AmazingListView) rootView.findViewById(R.id.maplistNew);
		composerheaderView = inflater.inflate(
				R.layout.item_composer_header, mapList, false);

		mapList.setClickable(true);
		// Header rows (view type 1) ignore taps; a map row flips its checked flag, is redrawn, and
		// the button label is recomputed.
		mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				IMapListItem iteam = items.get(position);
				if (iteam.getViewType() != 1) {
					((MapListItem) items.get(position)).toggleChecked();
					adapter.notifyDataSetChanged();
					refreshDownloadButton();

				}
			}

		});

		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// On mobile data the whole handler only shows a message; nothing is queued, cancelled or
		// deleted.
		if (TransUtility.isConnectedToMobileData(getActivity())) {
			eu.nortetor.library.TransUtility.showDialogMsg(getActivity(),
					getString(R.string.mapWifiNotEnabledAttention),
					getString(R.string.mapWifiNotEnabled));
		} else {
			switch (v.getId()) {
			case R.id.btMapDownloadButton:
				// Same limits that refreshDownloadButton uses to disable the button: nothing
				// checked, or the selection larger than StorageHelper.FreeMemory().
				if (selectedItems <= 0 || selectedMapsSizeMB > StorageHelper.FreeMemory()) {
					return;
				}
				mapsToRemoveOrCancelCount = 0;
				int mapsToCancel = 0;
				mapsToDelete = 0;

				for (int i = 0; i < items.size(); i++) {
					if (!(items.get(i) instanceof MapListHeader)) {
						MapListItem item = (MapListItem) items.get(i);
						// Checked, not local and idle goes straight to the download queue; checked
						// and downloading or waiting counts for cancellation; checked and local
						// counts for deletion. A checked item that is only unzipping matches none
						// of the branches.
						if (item.isChecked() && !item.isLocal()
								&& !item.isDownloading() && !item.isWaiting()
								&& !item.isUnzipping()) {
							mManager.addToQueue(item);
						} else if (item.isChecked()
								&& (item.isDownloading() || item.isWaiting())) {
							mapsToCancel++;
						} else if (item.isChecked() && item.isLocal()) {
							mapsToDelete++;
						}
					}
				}

				mapsToRemoveOrCancelCount += mapsToCancel;

				// Only one dialog is shown and the cancel dialog wins; its OK handler still
				// removes every checked item, local ones included.
				if (mapsToCancel > 0) {
					cancelDownloadingMaps();
				} else if (mapsToDelete > 0) {
					deleteLocalMaps();
				}

				// Rebuilt so that newly queued maps move into the in-progress group.
				prepareList();

				if (adapter != null) {
					adapter.notifyChanged();
				}

				break;
			}

			// Runs after any click that passed the mobile-data check, including the early-out
			// cases that break from the switch.
			setTopInfoState();
			prepareList();
		}
	}

	public void setTopInfoState() {
		// update number of maps currently downloading

		int actualDownlaod = mManager.getDataCurrnetDownloadingCnt();

		if (actualDownlaod > 0) {
			setTopInfo(getString(R.string.maplistGettingMapsP1)
					+ actualDownlaod
					+ getString(R.string.maplistGettingMapsP2));
		} else {
			setTopInfo(getString(R.string.mapListStartInfo));
		}

	}

	private void cancelDownloadingMaps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getString(R.string.maplistCancelDownload));
		// With two maps to cancel the message ends in " (2)?".
		builder.setMessage(getString(R.string.mapListCancelDownloadOrDeleteMapQuestion)
				+ " (" + mapsToRemoveOrCancelCount + ")?");

		// OK goes to onClick(DialogInterface, int); Cancel only refreshes the button and leaves
		// the checks in place.
		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						refreshDownloadButton();
					}
				});
		// Kept in a field so onPause can dismiss it.
		deleteConfirmDialog = builder.create();
		deleteConfirmDialog.show();
	}

	private void deleteLocalMaps() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(getString(R.string.maplistDeleteDownload));
		builder.setMessage(getString(R.string.mapListDeleteMapQuestion) + " ("
				+ mapsToDelete + ")?");

		builder.setPositiveButton(android.R.string.ok, this);
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						refreshDownloadButton();
					}
				});
		deleteConfirmDialog = builder.create();
		deleteConfirmDialog.show();
	}

	public void setTopInfo(String info) {
		// getView() returns a view only once onCreateView has returned, so this needs the
		// fragment's view to exist.
		TextView listview_info = (TextView) getView().findViewById(
				R.id.listview_info);
		listview_info.setText(info);
	}

	private void hideLoading() {
		mapListLoader = (FrameLayout) getView().findViewById(R.id.mapListLoader);
		mapListLoader.setVisibility(View.GONE);
	}

	/**
	 * Row order: header 0 only when something is downloading or queued, the downloading maps,
	 * header 1 only when local maps exist, the local maps, header 2 always, then the others. With
	 * one download, no local maps and three others the list is header 0, one map, header 2, three
	 * maps: six rows.
	 */
	private void prepareList() {
		this.items.clear();

		if (mManager.getDataCurrnetDownloadingCnt() > 0
				|| mManager.getDataDownloadingCnt() > 0) {
			this.items.add(0, headers.get(0));
		}

		List<MapListItem> dataDownloading = mManager.getDataDownloading();
		for (int i = 0; i < dataDownloading.size(); i++) {
			this.items.add(dataDownloading.get(i));
		}

		if (mManager.getDataLocalCnt() > 0) {
			this.items.add(headers.get(1));
		}
		List<MapListItem> dataLocal = mManager.getDataLocal();
		for (int i = 0; i < dataLocal.size(); i++) {
			this.items.add(dataLocal.get(i));
		}
		this.items.add(headers.get(2));

		List<MapListItem> dataOthers = mManager.getDataOthers();
		for (int i = 0; i < dataOthers.size(); i++) {
			this.items.add(dataOthers.get(i));
		}
		// Checked flags live on the item objects, so the button is recomputed from the rebuilt
		// list.
		refreshDownloadButton();
	}

	private void refreshDownloadButton() {
		// Totals start from zero on each call and are summed again from the checked items.
		selectedMapsSizeMB = 0;
		selectedItems = 0;
		int localItems = 0;
		int downloadingItems = 0;

		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof MapListHeader)) {
				MapListItem item = (MapListItem) items.get(i);
				if (item.isChecked()) {
					// Local maps count toward the selection but not toward the size: checked
					// remote maps of 10.5 and 4.0 plus one checked local map give 14.5 MB, three
					// selected and one local.
					if (item.isLocal()) {
						localItems++;
					} else {
						selectedMapsSizeMB += item.getSize();
					}
					if (item.isDownloading() || item.isUnzipping()
							|| item.isWaiting()) {
						downloadingItems++;
					}
					selectedItems++;
				}
			}
		}
		TextView textview = (TextView) getView().findViewById(
				R.id.btMapDownloadButton);
		textview.setEnabled(true);
		if (selectedItems > 0) {
			textview.setEnabled(true);
			// The update label is used when any checked map is local or in progress; otherwise the
			// label is download with the total size.
			if (localItems > 0 || downloadingItems > 0) {
				textview.setText(getString(R.string.mapListButtonUpdate) + " "
						+ selectedItems
						+ " "
						+ StringUtility.getInflectedWord(selectedItems, getResources()
								.getStringArray(R.array.maplist_update_map)));
				// The size in MB is compared directly with StorageHelper.FreeMemory(); when it is
				// larger, the button shows a warning and is disabled.
				if(selectedMapsSizeMB > StorageHelper.FreeMemory()) {
					textview.setText(R.string.mapListEnoughFreeDiscSpace);
					textview.setEnabled(false);
					return;
				}
			} else {
				// Always two fraction digits, so 14.5 is shown as "14.50" in the device locale's
				// format.
				DecimalFormat df = new DecimalFormat();
				df.setMaximumFractionDigits(2);
				df.setMinimumFractionDigits(2);
				if(selectedMapsSizeMB > StorageHelper.FreeMemory()) {
					textview.setText(R.string.mapListEnoughFreeDiscSpace);
					textview.setEnabled(false);
					return;
				}
				textview.setText(getString(R.string.mapListButtonDownloadMapText)
						+ " "
						+ selectedItems
						+ " "
						+ StringUtility.getInflectedWord(selectedItems,
								getResources().getStringArray(
										R.array.maplist_update_map)) + " - "
						+ df.format(selectedMapsSizeMB) + " MB");
			}

			textview.setEnabled(true);
		} else {
			// With nothing checked the button asks for a selection and stays disabled.
			textview.setText(R.string.mapListButtonMapSelect);
			textview.setEnabled(false);
		}
	}

	@Override // AdapterView.OnItemClickListener
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override // DialogInterface.OnClickListener
	public void onClick(DialogInterface dialog, int which) {
		// OK handler for both dialogs: each checked map gets a toast and is passed to
		// mManager.delete, with local maps shown as deleted and others as cancelled.
		for (int i = 0; i < items.size(); i++) {
			if (!(items.get(i) instanceof MapListHeader)) {
				MapListItem item = (MapListItem) items.get(i);
				String text = "";
				if (item.isChecked()) {
					if (item.isLocal()) {
						// The toast shows the name up to its first dot, so "alps.map" becomes
						// "alps".
						text = item.getName().substring(0,
								item.getName().indexOf('.'));
						text = text + " - "
								+ getString(R.string.mapListToastDelete);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
								.show();
					} else {
						text = item.getName().substring(0,
								item.getName().indexOf('.'));
						text = text
								+ " - "
								+ getString(R.string.mapListToastCancellation);
						Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT)
								.show();
					}
					mManager.delete(item);
				}
			}
		}
		// Rebuilt after the deletions, then the dialog counter goes back to zero for the next
		// confirmation.
		prepareList();
		mapsToRemoveOrCancelCount = 0;

		if (adapter != null) {
			adapter.notifyChanged();
		}
		refreshDownloadButton();
		setTopInfoState();
	}

	/**
	 * A new adapter is created over the same items list on each call.
	 */
	private void prepareListView() {
		this.adapter = new MapListAdapter(getActivity(), items);
		// The position is read from the old first child before setAdapter resets the scroll.
		if (mapList.getChildCount() > 0) {
			firstVisiblePosition = mapList.getFirstVisiblePosition();
			topOffset = mapList.getChildAt(0).getTop();
		}
		mapList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// restore position of the list
		try {
			// Posted so the position is restored after the list has laid out with the new adapter.
			mapList.post(new Runnable() {
				@Override
				public void run() {
					mapList.setSelectionFromTop(firstVisiblePosition,
							topOffset);
				}
			});
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			ex.printStackTrace();
		}

		// Added in the index order that prepareList expects.
		headers.add(new MapListHeader(getString(R.string.mapListInprogressHeader)));
		headers.add(new MapListHeader(getString(R.string.mapListDownloadingHeader)));
		headers.add(new MapListHeader(getString(R.string.mapListOthersHeader)));
	}

	@Override
	public void onStart() {
		// Subscribed here and unsubscribed in onStop, so events arrive only while the screen is
		// started.
		MapManagerEvent.getInstance().addListener(this);

		// When the manager is paused and connected, the list is built at once; when not connected,
		// an error is shown and needConnection is set. When the manager is not paused, the list
		// waits for the kMapsDownloadedFromServer event.
		if (mManager.isPaused()) {
			if (mManager.IsConnected()) {
				hideLoading();
				prepareListView();
				prepareList();
			} else {
				View tvMapLoadingError = getView().findViewById(
						R.id.tvMapLoadingError);
				getView().findViewById(R.id.pbMapListLoading).setVisibility(
						View.GONE);
				tvMapLoadingError.setVisibility(View.VISIBLE);

				mManager.needConnection = true;
			}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		MapManagerEvent.getInstance().removeListener(this);
		// Pausing here is what makes onStart take its paused branch the next time.
		mManager.pause(true);
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissed so an open confirmation does not outlive the paused screen.
		if (deleteConfirmDialog != null) {
			deleteConfirmDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		mManager.resume(getActivity());

		super.onResume();
	}

	@Override
	public void OnMapManagerEvent(Event.eEvent eventEnum, IMapListItem event) {
		// Map data arriving builds the list; no internet shows the error; download and unzip
		// results rebuild the rows and the top text; kRefreshList only redraws the existing rows.
		if (eventEnum == Event.eEvent.kMapsDownloadedFromServer) {
			hideLoading();
			prepareListView();
			prepareList();
		} else if (eventEnum == Event.eEvent.kNoInternet) {
			View tvMapLoadingError = getView().findViewById(
					R.id.tvMapLoadingError);
			getView().findViewById(R.id.pbMapListLoading).setVisibility(
					View.GONE);
			tvMapLoadingError.setVisibility(View.VISIBLE);
		} else if (eventEnum == Event.eEvent.kDownloadSuccess
				|| eventEnum == Event.eEvent.kDownloadFailed
				|| eventEnum == Event.eEvent.kUnzipStart
				|| eventEnum == Event.eEvent.kUnzipSuccess
				|| eventEnum == Event.eEvent.kUnzipError
				|| eventEnum == Event.eEvent.kRefreshList) {
			if (eventEnum != Event.eEvent.kRefreshList) {
				prepareList();
				setTopInfoState();
			}
			if (adapter != null)
				adapter.notifyChanged();
		}
	}
}
