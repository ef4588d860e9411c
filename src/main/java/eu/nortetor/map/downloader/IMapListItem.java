/*
 * Describes a map list row: its view type, view, name and download id.
 */
package eu.nortetor.map.downloader;

import android.view.LayoutInflater;
import android.view.View;

public interface IMapListItem
{
    int getViewType();
    View getView(LayoutInflater infalter, View convertView);
    String getName();
    long getDownloadId();
}
