/*
 * Loads a picture's bitmap from local storage or over the network, and stores downloaded bitmaps
 * so the next load is local. getBitmap checks whether the Picture has a stored path; if so, it
 * reads the file through a proxy and hands it to the caller. Otherwise requestPicture builds a URL
 * with the subclass's generateUrl and queues the subclass's request. On success it saves the
 * bitmap in a BitmapSaveAsyncTask, whose afterSaveEvent writes the new path to the database.
 * ProfileBitmap builds picture URLs from a user's trans id, and VehicleBitmap builds authenticated
 * URLs from the picture's Mongo id.
 */
package eu.nortetor.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.crashlytics.android.Crashlytics;

import eu.dorrario.interfaces.ISaveBitmap;
import eu.dorrario.library.SaveBitmap;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransImageRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.proxy.InvocationHandlerSavePhoto;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersAuthData;
import eu.nortetor.rest.RestHelper;

import java.lang.reflect.Proxy;
import java.sql.SQLException;

public abstract class BitmapReceiver {
	public static final String LOG_TAG = "BitmapReceiver";
	
    /**
     * Holds the last request queued by requestPicture so that cancel can stop it; it stays null
     * until a URL is generated.
     */
    protected ImageRequest mImageRequest;
    protected Picture picture;
    protected SaveBitmap savePhoto;

    protected BitmapReceiver(SaveBitmap savePhoto){
    	this.savePhoto = savePhoto;
    }
    
    protected BitmapReceiver(SaveBitmap savePhoto, Picture picture){
    	this(savePhoto);
    	this.picture =  picture;
    }
    
    protected abstract String generateUrl();
    protected abstract ImageRequest request(String url, Response.Listener<Bitmap> responseListener, int maxWidth, int maxHeight,
            Bitmap.Config decodeConfig, Response.ErrorListener errorListener);
    
    protected abstract BitmapSaveAsyncTask.IAfterSaveEvent afterSaveEvent();

    public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	/**
	 * Neither listener is called when picture is null or when the stored file reads back as null.
	 * errorListener is used only on the network path.
	 */
	public void getBitmap(final Context context, Response.Listener<Bitmap> responseListener, Response.ErrorListener errorListener) {
        if(picture!=null) {
            if(isPictureOnStore()) {
                Bitmap bitmap = getStoragePicture(context);
                if(bitmap != null)
                	responseListener.onResponse(bitmap);
            } else {
                requestPicture(context,responseListener,errorListener);
            }
        }
    }
    
    private void requestPicture(final Context context, final Response.Listener<Bitmap> responseListener, Response.ErrorListener errorListener) {
        // Wraps the caller's listener: a non-null bitmap is first handed to a background save,
        // then every response, null included, is forwarded to the caller.
        Response.Listener<Bitmap> l = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
                if(bitmap != null) {
                	try {
	                    BitmapSaveAsyncTask saveImage = new BitmapSaveAsyncTask(context, savePhoto, picture);
	                    saveImage.setEvent(afterSaveEvent());
	                    saveImage.execute(bitmap);
                	} catch (Exception e) {
						Crashlytics.logException(e);
                		e.printStackTrace();
                	}
                }
                responseListener.onResponse(bitmap);
            }
		};
		String url = generateUrl();
		// With no URL, for example a user without a trans id, nothing is queued and mImageRequest
		// keeps its previous value.
		if (url != null)
    		mImageRequest = request(generateUrl(), l, 0, 0, null, errorListener);
    }

    public void cancel() {
    	if (mImageRequest != null)
    		mImageRequest.cancel();
    }
    
    private Bitmap getStoragePicture(Context context){
    	// The proxy implements the interfaces that SaveBitmap implements and routes readBitmap to
    	// InvocationHandlerSavePhoto, which is given savePhoto.
    	ISaveBitmap iPhotoProxy = (ISaveBitmap) Proxy.newProxyInstance(SaveBitmap.class.getClassLoader(), SaveBitmap.class.getInterfaces(),
                new InvocationHandlerSavePhoto(context, savePhoto));
        
    	return iPhotoProxy.readBitmap(picture.getPath());
    }

    /**
     * Only checks that a path is recorded, not that the file still exists.
     */
    public boolean isPictureOnStore(){
        return (picture !=null && picture.getPath()!=null);
    }
	
	public static class ProfileBitmap extends BitmapReceiver {

		private TransUser mUserPhoto;
		
		public ProfileBitmap(SaveBitmap savePhoto, Picture picture, TransUser userPhoto) {
			super(savePhoto, picture);
			this.mUserPhoto = userPhoto;
		}
		
		public ProfileBitmap(SaveBitmap savePhoto, TransUser userPhoto) {
			super(savePhoto);
			this.mUserPhoto = userPhoto;
		}

		@Override
		protected String generateUrl() {
			// Example: trans id "ab-12" becomes "ab_12.jpg" for RestHelper.preparePicturesUrl. No
			// user, or a null or empty trans id, gives null.
			return (mUserPhoto != null && mUserPhoto.getTransId() != null && mUserPhoto.getTransId().length()!=0)
					? RestHelper.preparePicturesUrl(mUserPhoto.getTransId().replace('-', '_')+".jpg") : null;
		}

		@Override
		protected ImageRequest request(String url, Response.Listener<Bitmap> responseListener, int maxWidth, int maxHeight,
				Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
			// Queued directly with the shared RestRequest, with no auth headers.
			ImageRequest request =  new ImageRequest(url, responseListener, maxWidth, maxHeight,
	            decodeConfig, errorListener);
			RestRequest.getInstance().addRequest(request);
			return request;
		}

		@Override
		protected BitmapSaveAsyncTask.IAfterSaveEvent afterSaveEvent() {
			return new BitmapSaveAsyncTask.IAfterSaveEvent() {
				
				@Override
				public void afterSave(String path) {
					// Writes the saved path into the user's own Picture rather than the picture
					// field, then updates that row.
					if (mUserPhoto !=null){
						try {
							Picture picture = mUserPhoto.getPicture();
							picture.setPath(path);
							DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().update(picture);
						} catch (SQLException e) {
				            Crashlytics.logException(e);
							Log.e(LOG_TAG, "Update picture");
							e.printStackTrace();
						}
					}
				}
			};
		}

	}

	public static class VehicleBitmap extends BitmapReceiver {
		Context mContext;
		AuthData mAuthData;
		public VehicleBitmap(SaveBitmap savePhoto, Picture picture, AuthData authData, Context ctx) {
			super(savePhoto, picture);
			mAuthData = authData;
			mContext = ctx;
		}
		
		public VehicleBitmap(SaveBitmap savePhoto, AuthData authData) {
			super(savePhoto);
			mAuthData = authData;
		}

		@Override
		protected String generateUrl() {
			// An id that is null, empty or the text "null" in any case yields no URL. Otherwise,
			// e.g., id "5a1" maps to /drive/pictures/vehicle/id/5a1 through RestHelper.prepareUrl.
			return (picture.getMongoId() != null && picture.getMongoId().length() != 0 
					&& !picture.getMongoId().equalsIgnoreCase("null"))
					? RestHelper.prepareUrl("/drive/pictures/vehicle/id/" + picture.getMongoId()) : null;
		}

		@Override
		protected ImageRequest request(String url, Response.Listener<Bitmap> responseListener, int maxWidth, int maxHeight,
				Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
			TransImageRequest request =  new TransImageRequest(url, responseListener, maxWidth, maxHeight,
		            decodeConfig, errorListener,"USER_KEY_PLACEHOLDER");
			// Headers are built from mAuthData. The authentication-error handler is linked to this
			// request both ways, getting it through setRequest and being set as its authentication
			// handler, before the request is queued.
			request.setHeaders(new RequestHeadersAuthData(mAuthData).prepareHeaders());
	        AuthenticationError.AuthenticationErrorSynchCurrentUser authError = new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData);
	        authError.setRequest(request);
	        request.setRequestAuthentication(authError);
			RestRequest.getInstance().addRequest(request);
			return request;
		}

		@Override
		protected BitmapSaveAsyncTask.IAfterSaveEvent afterSaveEvent() {
			return new BitmapSaveAsyncTask.IAfterSaveEvent() {
				
				@Override
				public void afterSave(String path) {
					// Sets the path on the shared picture field, so isPictureOnStore becomes true
					// for this receiver and later getBitmap calls read from storage.
					picture.setPath(path);
					try {
						DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().update(picture);
					} catch (SQLException e) {
	                    Crashlytics.logException(e);
						Log.e(LOG_TAG, "Update picture");
						e.printStackTrace();
					}
				}
			};
		}
		
	}
}
