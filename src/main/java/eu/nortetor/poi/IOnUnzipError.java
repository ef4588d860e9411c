package eu.nortetor.poi;

/**
 * Callback Interface, if unzipping does not succeed
 *
 */
public interface IOnUnzipError {
	/**
	 * Registered through IUnzpiEvents.addUnzipErrorListener; takes no details about the failure.
	 */
	public void onUnzipError();

}
