/*
 * Callback for manager events; MapDownloaderManager always passes a null item.
 */
package eu.nortetor.map.downloader;

public interface IMapManagerListener
{
    void OnMapManagerEvent(Event.eEvent eEvent, IMapListItem data);
}
