package eu.nortetor.poi;

/**
 * Callback Interface, if unzipping starts
 *
 */
public interface IOnUnzipStart {
	/**
	 * Registered through IUnzpiEvents.addUnzipStartListener; called when unzipping begins.
	 */
	public void onUnzipStart();

}
