// Stand-in for mapsforge 0.4's FileOpenResult, which 0.6.1 lacks: the app's calls only; tells whether
// MapDatabase.openFile opened the map file.
package org.mapsforge.map.reader.header;

public class FileOpenResult {
    private final boolean success;

    public FileOpenResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
