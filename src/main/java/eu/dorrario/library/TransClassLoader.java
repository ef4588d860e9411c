package eu.dorrario.library;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class TransClassLoader {
    private static final int EXTERNAL_LOCATION = 1;
    private static final int ASSETS_LOCATION = 2;
    private final String mDexfile;

    private static TransClassLoader instance = null;

    /**
     * Returns null until init has been called.
     */
    public synchronized static TransClassLoader getInstance(){
        return instance;
    }


    /**
     * Only the first call creates the instance; later calls with another context or file name are
     * ignored.
     */
    public static void init(Context context, String dexfile){
        if (instance == null){
            synchronized (TransClassLoader.class){
                if(instance == null){
                    instance = new TransClassLoader(context, dexfile);
                }
            }
        }
    }

    private static final int BUFFER_SIZE = 1024;
    private DexClassLoader classLoader;
    private Context context;

    private TransClassLoader(Context context, String dexfile) {
        mDexfile = dexfile;
        this.context = context;
    }


    /**
     * Must run before loadObject or loadClass, which return null until a loader exists. The copy
     * comes first because the loader reads the dex from the cache directory, not from assets.
     */
    public void initializeClassLoader() {
        copyAssetDexToCache();
        File f = getExternalDex(ASSETS_LOCATION);
        if (f.exists()) {
            // Mode 0 is Context.MODE_PRIVATE. The parent is the app's class loader, so classes
            // visible there resolve before the dex's own.
            File optimizedDexOutputPath = context.getDir("outdex", 0);

            classLoader =
                    new DexClassLoader(
                            f.getAbsolutePath(),
                            optimizedDexOutputPath.getAbsolutePath(),
                            null,
                            context.getClassLoader());
        }
    }

    public boolean externalDexExists(){
        File cache = new File(context.getCacheDir(), mDexfile);
        return cache.exists();
    }

    public File getExternalDexFile(){
        return new File(context.getCacheDir(), mDexfile);
    }

    private void copyAssetDexToCache() {
        // An existing cache file is kept as it is, so a changed asset is not copied while the old
        // file remains.
        if (!externalDexExists()) {
            try {
                // The dex must sit at the root of the assets folder; otherwise nothing is copied
                // and no loader is created.
                if (context != null && context.getAssets() != null
                        && Arrays.asList(context.getAssets().list("")).contains(mDexfile)) {
                    File cache = new File(context.getCacheDir(), mDexfile);
                    InputStream in = context.getAssets().open(mDexfile);
                    OutputStream out = new FileOutputStream(cache);

                    try {
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.flush();
                    } finally {
                        in.close();
                        out.close();
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any other location value returns null.
     */
    private File getExternalDex(int location) {
        File file = null;
        switch (location) {
            case EXTERNAL_LOCATION:
                file = new File(StorageHelper.getExnternalDirectory(), mDexfile);
                break;
            case ASSETS_LOCATION:
                file = getExternalDexFile();
                break;
        }

        return file;
    }

    public DexClassLoader getClassLoader(){
        return classLoader;
    }

    public Object loadObject(String completeClassName) {
        Object o = null;
        if (classLoader == null) {
            return null;
        }

        try {
            Class<?> myClass = classLoader.loadClass(completeClassName);
            // Requires an accessible no-argument constructor; any exception leaves o null.
            o = myClass.newInstance();

        } catch (Exception e) {
            // failure to load or instantiate yields null
        }

        return o;
    }

    public Class<?> loadClass(String completeClassName) {
        Class c = null;
        if (classLoader == null) {
            return null;
        }

        try {
            // Only ClassNotFoundException is caught here, and it yields null.
            c = classLoader.loadClass(completeClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return c;
    }
}
