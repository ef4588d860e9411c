/*
 * Registry for the three unzip callback kinds, each with add, remove and a getter for its list;
 * MapDownloaderManager registers itself for all three through a request's manageUnzipEvents().
 */
package eu.nortetor.map.downloader;

import java.util.List;

public interface IUnzipMapEvents
{
    void addUnzipSuccessListener(IOnUnzipMapSuccess listener);
    void removeUnzipSuccessListener(IOnUnzipMapSuccess listener);
    List<IOnUnzipMapSuccess> getSuccessCallbacks();

    void addUnzipStartListener(IOnUnzipMapStart listener);
    void removeUnzipStartListener(IOnUnzipMapStart listener);
    List<IOnUnzipMapStart> getStartCallbacks();

    void addUnzipErrorListener(IOnUnzipMapError listener);
    void removeUnzipErrorListener(IOnUnzipMapError listener);
    List<IOnUnzipMapError> getErrorCallbacks();
}
