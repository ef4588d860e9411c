package eu.nortetor.poi;

/**
 * Callback interface for failed downloads through FileDownloadManager class
 */
public interface IDownloadFailed {
	 /**
	  * Called once from the receiver, before the request is cancelled.
	  */
	 void onDownloadFailed(FileDownloadManager.DownloadData downloadData_);
}
