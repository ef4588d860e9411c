package eu.dorrario.interfaces;

import android.graphics.Bitmap;

import java.io.File;

public interface ISaveBitmap {
    /**
     * Returns the written file's path, or null when writing it failed. readBitmap decodes the
     * bitmap at a path.
     */
    String saveBitmap(Bitmap bmp, File destination, String filename);
    Bitmap readBitmap(String filePath);
}
