// Stand-in for mapsforge 0.4's MapDatabase, which 0.6.1 lacks: the app's calls only, over 0.6.1's
// MapFile, which reads the file's header.
package org.mapsforge.map.reader;

import android.util.Log;

import org.mapsforge.map.reader.header.FileOpenResult;
import org.mapsforge.map.reader.header.MapFileException;
import org.mapsforge.map.reader.header.MapFileInfo;

import java.io.File;

public class MapDatabase {
    private MapFile mapFile;

    /** Opens the file in place of any opened before; a file that isn't a readable map fails. */
    public FileOpenResult openFile(File file) {
        if (mapFile != null) {
            mapFile.close();
            mapFile = null;
        }
        try {
            mapFile = new MapFile(file);
            return new FileOpenResult(true);
        } catch (MapFileException e) {
            Log.e("MapDatabase", "cannot open " + file + ": " + e.getMessage());
            return new FileOpenResult(false);
        }
    }

    /** Closes the opened file, if any; the header read from it stays with its caller. */
    public void closeFile() {
        if (mapFile != null) {
            mapFile.close();
            mapFile = null;
        }
    }

    /** The opened file's header, or null when no file is open. */
    public MapFileInfo getMapFileInfo() {
        return mapFile != null ? mapFile.getMapFileInfo() : null;
    }
}
