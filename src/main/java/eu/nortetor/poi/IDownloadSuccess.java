package eu.nortetor.poi;

/**
 * Callback interface for completly donwloaded files through FileDownloadManager class
 */
public interface IDownloadSuccess {
	 /**
	  * Called before the manager drops the download from its own list. The download stays in
	  * DownloadManager, so its file is kept for the callback.
	  */
	 void onDownloadSuccess(FileDownloadManager.DownloadData downloadData_);
}
