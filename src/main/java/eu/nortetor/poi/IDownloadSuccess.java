package eu.nortetor.poi;

/**
 * Callback interface for completly donwloaded files through FileDownloadManager class
 */
public interface IDownloadSuccess {
	 /**
	  * Called before the manager removes the download from DownloadManager.
	  */
	 void onDownloadSuccess(FileDownloadManager.DownloadData downloadData_);
}
