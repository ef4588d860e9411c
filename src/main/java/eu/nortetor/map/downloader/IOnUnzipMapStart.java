/*
 * Called with a download's data as unpacking of that downloaded map begins.
 */
package eu.nortetor.map.downloader;

import eu.nortetor.poi.FileDownloadManager;

public interface IOnUnzipMapStart
{
    void onUnzipStart(FileDownloadManager.DownloadData data);
}
