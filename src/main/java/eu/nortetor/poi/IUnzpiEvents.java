/*
 * Declares add and remove methods for each of the three unzip callback kinds, plus getters that
 * expose each registered list, so the code running an unzip can notify every listener.
 */
package eu.nortetor.poi;

import java.util.List;

public interface IUnzpiEvents {
	public void addUnzipStartListener(IOnUnzipStart callback);
	public void removeUnzipStartListener(IOnUnzipStart callback);
	
	public void addUnzipErrorListener(IOnUnzipError callback);
	public void removeUnzipErrorListener(IOnUnzipError callback);
	
	public void addUnzipSuccessListener(IOnUnzipSuccess callback);
	public void removeUnzipSuccessListener(IOnUnzipSuccess callback);
	
	public List<IOnUnzipSuccess> getSuccessCallbacks();
	public List<IOnUnzipError> getErrorCallbacks();
	public List<IOnUnzipStart> getStartCallbacks();
}
