/*
 * Called with a download's data once unpacking of that downloaded map succeeds.
 */
package eu.nortetor.map.downloader;

import eu.nortetor.poi.FileDownloadManager;

public interface IOnUnzipMapSuccess
{
    void onUnzipSuccess(FileDownloadManager.DownloadData data);
}
