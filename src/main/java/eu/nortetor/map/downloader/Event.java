/*
 * Names the events the map manager reports to listeners, from server list arrival through
 * download, unzip and list refresh.
 */
package eu.nortetor.map.downloader;

public class Event
{
    public enum eEvent
    {
        kMapsDownloadedFromServer,
        kDownloadSuccess,
        kDownloadFailed,
        kDownloadProgress,
        kUnzipStart,
        kUnzipSuccess,
        kUnzipError,
        kRefreshList,
        kNoInternet
    }
}
