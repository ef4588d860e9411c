/*
 * Saves one downloaded bitmap to the app's private storage on a background thread, named after the
 * Picture, then reports the resulting path through an optional IAfterSaveEvent.
 */
package eu.nortetor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.library.SaveBitmap;
import eu.dorrario.library.StorageHelper;
import eu.nortetor.db.model.Picture;

import java.io.File;

public class BitmapSaveAsyncTask extends AsyncTask<Bitmap, Void, String> {
	public static final String LOG_TAG = "BITMAP_SAVE";
	
	Context context;
	Picture picture;
	SaveBitmap savePhoto;
	IAfterSaveEvent event;
	
	public BitmapSaveAsyncTask(Context  context, SaveBitmap savePhoto,Picture picture){
		this.context = context;
		this.picture = picture;
		this.savePhoto = savePhoto;
	}
	
	public void setEvent(IAfterSaveEvent event) {
		this.event = event;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected String doInBackground(Bitmap... bitmaps) {
		// Only the first bitmap passed to execute is used.
		Bitmap bitmap = bitmaps[0];
		String path = null;
    	if (bitmap != null) {
    		File file = StorageHelper.getPrivateStorage(context);
    		try {
    			SaveBitmap.SaveBitmapPhoto saveImageTask = new SaveBitmap.SaveBitmapPhoto();
    			path = saveImageTask.saveBitmap(bitmap,file,picture.getName());
	    	} catch (Exception e) {
				Crashlytics.logException(e);
	    		e.printStackTrace();
	    	}
    		
    		// afterSave runs on the background thread and is also called with a null path when
    		// saving threw. It is skipped only if the task was cancelled or no event was set.
    		if (!isCancelled() && event != null)
    			event.afterSave(path);
    	}
    	return path;
	}

	@Override
	protected void onPostExecute(String result) {
	}
	
	public interface IAfterSaveEvent {
		public void afterSave(String path);
	}

}
