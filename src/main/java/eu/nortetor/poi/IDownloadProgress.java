package eu.nortetor.poi;

/**
 * Callback interface for current state of download process
 *
 */
public interface IDownloadProgress {
	/**
	 * Called about once a second on the main thread while registered.
	 */
	void onProgress(FileDownloadManager.DownloadData downloadData_);
}
