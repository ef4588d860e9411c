package eu.nortetor.imageviewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.dorrario.Log.TransLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Pages through the images of FullScreenViewActivity, one full-screen ImageView per uri.
 */
public class FullScreenImageAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<Uri> mImagePaths;
    private final Activity mActivity;

    public FullScreenImageAdapter(Context context, ArrayList<Uri> imagePaths, Activity activity) {
        mContext = context;
        mImagePaths = imagePaths;
        mActivity = activity;
    }

    /**
     * The adapter's own list: removing from it removes the page once notifyDataSetChanged runs.
     */
    public ArrayList<Uri> getImagePaths() {
        return mImagePaths;
    }

    @Override
    public int getCount() {
        return mImagePaths != null ? mImagePaths.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(decode(mImagePaths.get(position)));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is rebuilt after a change, so a deleted image is never shown again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Decodes the image halved until it is no more than twice the screen size, so that camera
     * photos fit in memory. Null when the image cannot be read.
     */
    private Bitmap decode(Uri uri) {
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            decodeStream(uri, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= metrics.widthPixels
                    && options.outHeight / (options.inSampleSize * 2) >= metrics.heightPixels) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return decodeStream(uri, options);
        } catch (IOException e) {
            TransLogger.getLogger().e(e);
            return null;
        }
    }

    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = mActivity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
