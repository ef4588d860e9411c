/*
 * Caches one list row's views and paints a map row's status text, percentage and state icon from
 * its flags. drawCheckedState is the entry point: unzipping comes first, then error, then
 * combinations of checked, local, waiting and downloading. Apart from the unzipping branch, it
 * finishes by calling drawStateIcon for the icon.
 */
package eu.nortetor.map.downloader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.nortetor.R;

public class MapListItemViewHolder {
	TextView tvMapStatus = null;
	ImageView ivStateIcon = null;
	TextView tvMapName = null;
	TextView tvMapSize = null;
	TextView tvPercentage = null;

	/**
	 * Local maps get the checked icon; otherwise the icon shows checked or plain, then waiting or
	 * downloading replaces it with the download icon, because later assignments win.
	 */
	public void drawStateIcon(MapListItem mapIteam) {
		if (mapIteam.isLocal()) {
			ivStateIcon.setImageResource(R.drawable.ic_checked);
			ivStateIcon
					.setBackgroundResource(R.color.maplistItemImageBackgroundDark);
		} else {
			if (mapIteam.isChecked()) {
				ivStateIcon.setImageResource(R.drawable.ic_checked_color);
				ivStateIcon
						.setBackgroundResource(R.color.maplistItemImageBackgroundLight);
			} else {
				ivStateIcon.setImageResource(R.drawable.ic_map);
				ivStateIcon
						.setBackgroundResource(R.color.maplistItemImageBackgroundDark);
			}

			if (mapIteam.isWaiting()) {
				ivStateIcon.setImageResource(R.drawable.ic_download);
				ivStateIcon
						.setBackgroundResource(R.color.maplistItemImageBackgroundDark);
			}

			if (mapIteam.isDownloading()) {
				ivStateIcon.setImageResource(R.drawable.ic_download);
				ivStateIcon
						.setBackgroundResource(R.color.maplistItemImageBackgroundDark);
			}
		}
	}

	public void drawCheckedState(MapListItem mapIteam) {
		// Unzipping wins over every other state: the percentage is cleared and the icon is set
		// directly, without drawStateIcon.
		if (mapIteam.isUnzipping()) {
			this.tvPercentage.setText("");
			this.tvMapStatus
					.setText(R.string.MapDownloadingNotificationUnzipInProgress);
			ivStateIcon.setImageResource(R.drawable.ic_download);
			ivStateIcon
					.setBackgroundResource(R.color.maplistItemImageBackgroundDark);
		} else {
			if (mapIteam.isDownloading()) {
				this.tvMapStatus.setText("");
				// A progress value of 42 is shown as "42 %".
				tvPercentage.setText(String
						.valueOf(mapIteam.getprogressValue()) + " %");
			} else {
				tvPercentage.setText("");
			}

			if (mapIteam.isError()) {
				if (tvPercentage != null) {
					// The percentage stays hidden until the adapter makes it visible again on the
					// next bind.
					tvPercentage.setVisibility(View.GONE);
				}
				tvMapStatus.setVisibility(View.VISIBLE);
				tvMapStatus.setText(R.string.mapDownloadingErrorMessage);
				drawStateIcon(mapIteam);
			} else {
				if (!mapIteam.isChecked()) {
					// An unchecked, downloading map keeps the empty status text set above, so only
					// the percentage shows.
					if (!mapIteam.isDownloading()) {
						if (mapIteam.isLocal()) {
							this.tvMapStatus.setText("");
							drawStateIcon(mapIteam);
						} else if (mapIteam.isWaiting()) {
							this.tvMapStatus
									.setText(R.string.mapListWaiting);
						} else {
							this.tvMapStatus.setText("");
						}
					}
				} else {
					// For checked maps the status names the action OK will take: delete for an
					// idle local map, cancel for one downloading or waiting, otherwise just
					// selected.
					if (mapIteam.isLocal()) {
						if (!mapIteam.isDownloading()) {
							this.tvMapStatus
									.setText(R.string.mapListMapToDeleteText);
						} else { // set text when downloading was cancelled by
									// user
							this.tvMapStatus
									.setText(R.string.mapListMapToCancelText);
						}
					} else {
						if (!mapIteam.isDownloading()) {
							if (mapIteam.isWaiting()) {
								this.tvMapStatus
										.setText(R.string.mapListMapToCancelText);
							} else {
								this.tvMapStatus
										.setText(R.string.mapListMapSelected);
							}
						} else { // set text when downloading was cancelled by
									// user
							this.tvMapStatus
									.setText(R.string.mapListMapToCancelText);
						}
					}
				}
				drawStateIcon(mapIteam);
			}
		}
	}
}
