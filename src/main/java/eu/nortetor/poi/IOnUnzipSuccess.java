package eu.nortetor.poi;

/**
 * Callback Interface, if unzipping succeeds
 *
 */
public interface IOnUnzipSuccess {
	/**
	 * Registered through IUnzpiEvents.addUnzipSuccessListener; called after unzipping completes.
	 */
	public void onUnzipSuccess();
}
