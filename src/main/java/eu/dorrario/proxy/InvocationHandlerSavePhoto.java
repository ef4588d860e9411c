/*
 * Dynamic-proxy handler around a SaveBitmap. While external storage is writeable, saveBitmap goes
 * to the wrapped storage; otherwise it writes a PNG into the app's internal files directory and
 * returns that path. readBitmap is forwarded unchanged, and any other method returns null.
 */
package eu.dorrario.proxy;

import android.content.Context;
import android.graphics.Bitmap;

import eu.dorrario.library.SaveBitmap;
import eu.dorrario.library.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvocationHandlerSavePhoto implements InvocationHandler {

    SaveBitmap storage;
    Context context;

    public InvocationHandlerSavePhoto(Context context, SaveBitmap storage) {
        this.storage = storage;
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

        Object result = null;
        FileOutputStream outStream = null;
        File file;
        Bitmap bitmap;

        if (method.getName().equals("saveBitmap")) {

            if (StorageHelper.isExternalStorageWriteable()) {
                return method.invoke(storage, args);
            } else {
                // fall back to internal storage when external storage is not writeable
                String fileName = (String) args[2];
                File myDir = new File(context.getFilesDir().getPath());
                file = new File(myDir.getPath(), fileName);
                if (file.exists()) {
                    file.delete();
                }
                outStream = new FileOutputStream(file);
                try {
                    bitmap = (Bitmap) args[0];

                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outStream);
                    outStream.flush();
                    // Syncing the descriptor after flush forces the bytes to the device before the
                    // path is returned. The finally block closes the stream even if compression
                    // throws.
                    outStream.getFD().sync();
                } finally {
                    outStream.close();
                }

                result = file.getPath();
            }

        } else if (method.getName().equals("readBitmap")) {

            result = method.invoke(storage, args);

        }
        return result;
    }
}
