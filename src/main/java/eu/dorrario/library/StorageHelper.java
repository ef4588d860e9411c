package eu.dorrario.library;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import eu.dorrario.Log.TransLogger;

import java.io.File;
import java.io.IOException;

/**
 * Where the apps keep their files: the shared external storage (maps, POI, photos to share), the
 * app's private folder (saved photos) and their sizes.
 */
public class StorageHelper {

    public static File getExnternalDirectory() {
        return Environment.getExternalStorageDirectory();
    }

    public static File getInternalDirectory() {
        return Environment.getDataDirectory();
    }

    /** The base of the "transtask" folders: external storage. */
    public static File getStorage() {
        return getExnternalDirectory();
    }

    public static File getPublicStorage(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    public static File getPrivateStorage(Context context) {
        return context.getFilesDir();
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageAvailableAndWriteable() {
        return isExternalStorageAvailable() && isExternalStorageWriteable();
    }

    /** Keeps the gallery out of the folder. */
    public static void generateNoMediaFile(File directory) {
        directory.mkdirs();
        try {
            new File(directory, ".nomedia").createNewFile();
        } catch (IOException e) {
            TransLogger.getLogger().e(e);
        }
    }

    /** Free space, in megabytes, of the volume that holds the file. */
    public static long megabytesAvailable(File file) {
        StatFs stat = new StatFs(file.getPath());
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    /** Free space, in megabytes, of the storage the maps go to. */
    public static long FreeMemory() {
        return megabytesAvailable(getStorage());
    }

    /** Bytes of a file or of everything under a folder. */
    public static long dirSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += dirSize(child);
            }
        }
        return size;
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFiles(String path) {
        deleteRecursive(new File(path));
    }

    private static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }
}
