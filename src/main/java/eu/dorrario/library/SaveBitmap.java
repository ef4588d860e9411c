/*
 * Writes bitmaps as JPEG files into a subdirectory chosen by each concrete subclass, and reads
 * them back. saveBitmap creates the subdirectory and a no-media marker on first use, replaces any
 * file of the same name, and returns the absolute path or null on failure. The nested subclasses
 * differ only in the subdirectory name.
 */
package eu.dorrario.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import eu.dorrario.interfaces.ISaveBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class SaveBitmap implements ISaveBitmap {
    public static final String LOG_TAG = "Storage";

    // Zapisuje bmp do pliku
    @Override
    public String saveBitmap(Bitmap bmp, File destination, String filename) {
        FileOutputStream out = null;

        File dirVehicles = new File(destination,getSubdir());

        // The marker is written only when the directory did not exist yet, not for directories
        // that already existed.
        if(!dirVehicles.exists()) {
            dirVehicles.mkdirs();
            StorageHelper.generateNoMediaFile(dirVehicles);
        }

        // The .jpg extension is always appended, so filename "car1" becomes car1.jpg inside the
        // subdirectory.
        File destinationFile = new File(dirVehicles.getPath(), filename+".jpg");

        if (destinationFile.exists()) {
            destinationFile.delete();
        }
        try {
            out = new FileOutputStream(destinationFile);
            // JPEG quality 90. Flushing and syncing the descriptor push the bytes to storage
            // before the path is returned.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);

            out.flush();
            out.getFD().sync();
            out.close();
        } catch (FileNotFoundException e) {
            Log.e(LOG_TAG, "zapis pliku:" + destinationFile.getPath());
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e(LOG_TAG, "zapis pliku:" + destinationFile.getPath());
            e.printStackTrace();
            return null;
        } finally {
            // Closes the stream on the failure paths; after a successful close above, this second
            // close has no effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return destinationFile.getAbsolutePath();
    }

    public void saveBitmapInCache(Bitmap bmp, File destination) {
        saveBitmap(bmp, destination, null);
    }

    // Odczyt pliku ze zdjęciem
    @Override
    public Bitmap readBitmap(String filePath) {
        File photoFile = new File(filePath);
        // Returns null for a missing file, and decodeFile also returns null when the file cannot
        // be decoded.
        if (photoFile.exists()) {
            return BitmapFactory.decodeFile(photoFile.getAbsolutePath());
        }
        return null;
    }

    public static class SaveVehiclePhoto extends SaveBitmap {
        @Override
        public String getSubdir() {
            return "vehicles";
        }
    }

    public static class SaveProfilePhoto extends SaveBitmap {
        @Override
        public String getSubdir() {
            return "profiles";
        }
    }

    public static class SaveBitmapPhoto extends SaveBitmap {
        @Override
        public String getSubdir() {
            return "photo";
        }
    }

    public abstract String getSubdir();
}
