/*
 * Called with a download's data when unpacking that downloaded map fails.
 */
package eu.nortetor.map.downloader;

import eu.nortetor.poi.FileDownloadManager;

public interface IOnUnzipMapError
{
    void onUnzipError(FileDownloadManager.DownloadData data);
}
