/*
 * Extends the Map model with per-row state for the map downloader: five boolean flags (checked,
 * local, downloading, waiting, default) that start false, and an integer progress that starts at
 * 0. Each flag has an overloaded pair, with isX() to read it and isX(boolean) to write it.
 * Progress and the default-flag getter are protected, so only subclasses and code in this package
 * can read them.
 */
package eu.nortetor.map.downloader;

import eu.nortetor.db.model.Map;

public class MapServerFile extends Map {

    private boolean isChecked = false;
    private boolean isLocal = false;
    private boolean isDownloading = false;
    private boolean isWaiting = false;
    private boolean isDefault = false;
    private int progress = 0;

    public MapServerFile() {
    }
    public MapServerFile(String name, float size){
        this();
        setName(name);
        setSize(size);
    }

    /**
     * Construct MapServerFile from Map, copying its name, size, download id and paths.
     * @param map source map
     */
    public MapServerFile(Map map){
        // Delegates to the name/size constructor, then copies the download id and both paths from
        // the source map; none of the state flags or progress are copied, so they start at their
        // defaults.
        this(map.getName(), map.getSize());
        setDownloadId(map.getDownloadId());
        setZipFilePath(map.getZipFilePath());
        setMapPath(map.getMapPath());
    }
    protected void setProgress(int prog){
        this.progress = prog;
    }
    protected boolean isDefault(){ return this.isDefault; }
    public void isDefault(boolean isDefault){ this.isDefault = isDefault; }
    protected int getProgress(){
        return this.progress;
    }
    public void isDownloading(boolean downloading){
        this.isDownloading = downloading;
    }
    public boolean isDownloading(){
        return this.isDownloading;
    }
    public boolean isWaiting(){ return this.isWaiting; }
    public void isWaiting(boolean waiting){
        this.isWaiting = waiting;
    }
    public void isLocal(boolean local){ this.isLocal = local; }

    public boolean isLocal(){ return this.isLocal; }

    public void isChecked(boolean checked){ this.isChecked = checked; }

    public boolean isChecked() { return this.isChecked; }
}
