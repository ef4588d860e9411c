/*
 * Static helpers for map entries under the transtask/maps folder of app storage: listing what is
 * installed and checking whether a named entry exists.
 */
package eu.nortetor.map;

import android.os.Environment;

import eu.dorrario.library.StorageHelper;

import java.io.File;
import java.io.FileFilter;

public class MapUtility {

    public static File[] getInstalledMaps() {
        File sdcard = new File(StorageHelper.getStorage() + "/transtask/maps/");
        // Returns an empty array instead of null when the folder is missing or can't be listed.
        return sdcard.listFiles() == null ? new File[0] : sdcard .listFiles();
    }


    static boolean bFound = false;

    /**
     * Matches directories only, comparing the name minus its last four characters against path as
     * a prefix; e.g. a folder named berlin.map gives berlin, which matches path ber. A directory
     * name shorter than four characters makes substring throw. The result is carried in the static
     * bFound, reset at the start of each call.
     */
    public static boolean isFileExist(final String path) {
        bFound = false;
        File sdcard = new File(StorageHelper.getStorage() + "/transtask/maps/");
        File downloadFolder = new File(StorageHelper.getPublicStorage(Environment.DIRECTORY_DOWNLOADS).getPath()+"//transtask/");

        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory()) {
                    String fileName = file.getName().substring(0, file.getName().length() - 4);

                    if (fileName.indexOf(path) == 0) {
                        bFound = true;
                        return bFound;
                    }
                }
                return bFound;
            }
        };

        sdcard.listFiles(fileFilter);
        return bFound;
    }
}
