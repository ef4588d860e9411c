/*
 * Process-wide singleton that passes map manager events to each registered listener in order of
 * registration.
 */
package eu.nortetor.map.downloader;

import java.util.ArrayList;
import java.util.List;

public class MapManagerEvent {
	static MapManagerEvent m_instance = null;

	List<IMapManagerListener> m_listeners = new ArrayList<IMapManagerListener>();

	public static synchronized MapManagerEvent getInstance() {
		if (m_instance == null) {
			m_instance = new MapManagerEvent();
		}

		return m_instance;
	}

	// listeners
	public void addListener(IMapManagerListener pListener) {
		// Duplicates are kept, so a listener added twice gets each event twice.
		m_listeners.add(pListener);
	}

	public void removeListener(IMapManagerListener pListener) {
		m_listeners.remove(pListener);
	}

	public void notifyListeners(Event.eEvent unzipevent, IMapListItem item) {
		// The size is read on each pass of the loop.
		for (int i = 0; i < m_listeners.size(); i++) {
			IMapManagerListener pListener = m_listeners.get(i);
			pListener.OnMapManagerEvent(unzipevent, item);
		}
	}
}
