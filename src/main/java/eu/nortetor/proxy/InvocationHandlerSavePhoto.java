/*
 * A dynamic-proxy handler that forwards saveBitmap and readBitmap to a wrapped SaveBitmap. When
 * external storage cannot be written, saveBitmap does not reach the target; it writes the bitmap
 * itself as a PNG into the app's private files directory and returns that file's path. Any other
 * method name returns null without being forwarded.
 */
package eu.nortetor.proxy;

import android.content.Context;
import android.graphics.Bitmap;

import eu.dorrario.library.SaveBitmap;
import eu.dorrario.library.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvocationHandlerSavePhoto implements InvocationHandler {

    /**
     * The real implementation that proxied calls are sent to.
     */
    SaveBitmap storage;

    Context context;

    public InvocationHandlerSavePhoto(Context context, SaveBitmap storage) {
        this.storage = storage;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object mTempObject = null;
        // Calls are told apart by method name alone; for saveBitmap, args[0] must be the Bitmap
        // and args[1] the file name.
        if (method.getName().equals("saveBitmap")) {
            //check if the external storage is availible for writing
            if (StorageHelper.isExternalStorageWriteable()) {
                mTempObject = method.invoke(storage, args);
            } else {
                String imageFileName = (String) args[1];
                File internalStorageRoot = new File(context.getFilesDir().getPath());
                File imageFile = new File(internalStorageRoot.getPath(), imageFileName);
                // An existing file of the same name is removed first, so the image is written to a
                // fresh file.
                if (imageFile.exists()) {
                    imageFile.delete();
                }

                FileOutputStream out = context.openFileOutput(imageFileName, Context.MODE_PRIVATE);
                try {
                    Bitmap image = (Bitmap) args[0];
                    // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                    image.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                // The absolute path of the internal file is returned as the result of saveBitmap.
                mTempObject = imageFile.getPath();
            }
        } else if (method.getName().equals("readBitmap")) {
            mTempObject = method.invoke(storage, args);
        }
        return mTempObject;
    }
}
