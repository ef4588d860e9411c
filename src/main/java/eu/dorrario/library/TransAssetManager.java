package eu.dorrario.library;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class TransAssetManager {
    private static TransAssetManager ourInstance = new TransAssetManager();
    /**
     * A plain HashMap with no locking, so calls from several threads must be serialized by the
     * caller.
     */
    private HashMap<String, Object> mCache = new HashMap<>();

    public static TransAssetManager getInstance() {
        return ourInstance;
    }

    private TransAssetManager() {

    }

    public Bitmap getBitmapFromAsset(AssetManager assets, String filePath) throws IOException {
        Object cachedAsset = mCache.get(filePath);

        if (cachedAsset != null && cachedAsset instanceof Bitmap) {
            return (Bitmap) cachedAsset;
        }


        InputStream istr = assets.open(filePath);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(istr);
        } finally {
            istr.close();
        }
        // A null decode result is stored but still fails the cache check, so the asset is opened
        // again on the next call.
        mCache.put(filePath, bitmap);
        return bitmap;
    }

    public void recycleBitmap(String filePath) {
        Object asset = mCache.get(filePath);

        if (asset instanceof Bitmap) {
            ((Bitmap) asset).recycle();
            // Removing the entry makes the next call decode a fresh bitmap instead of returning
            // the recycled one.
            mCache.remove(filePath);
        }
    }

    public void releaseAll() {
        for (Object o : mCache.values()) {
            if (o instanceof Bitmap) {
                ((Bitmap) o).recycle();
            }
        }
        mCache.clear();
    }

}
