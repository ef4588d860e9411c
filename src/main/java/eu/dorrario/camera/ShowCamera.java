/*
 * Shows a camera preview on a SurfaceView and shows or hides a focus indicator image as the focus
 * moves. Surface callbacks drive it: surfaceCreated picks the largest preview size and starts the
 * preview, surfaceChanged restarts it through refreshCamera, and surfaceDestroyed releases the
 * camera. refreshCamera is also how the activity swaps in a newly opened camera, and it does
 * nothing until a surface exists.
 */
package eu.dorrario.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

@SuppressWarnings("deprecation")
public class ShowCamera extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private Camera mCamera;
	private ImageView mImgFocusSearch;
	/**
	 * True once surfaceCreated has started a preview, and false after surfaceDestroyed released
	 * the camera; the activity checks it before capturing.
	 */
	private Boolean mIsSurfaceCreated = false;

	@SuppressWarnings("deprecation")
	public ShowCamera(Context context, Camera camera, ImageView imgFocusSearch){
		super(context);
		mCamera = camera;
		holder = getHolder();
		holder.addCallback(this);
		mImgFocusSearch = imgFocusSearch;
		// This setting is deprecated and has no effect on newer platform versions, which set the
		// type automatically.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	public boolean getIsSurfaceCrated(){
		return  mIsSurfaceCreated;
	}

	private void setPreviewSize() {
		if(mCamera != null){
		Camera.Parameters parameters = mCamera.getParameters();

		List<Camera.Size> preview_sizes = parameters.getSupportedPreviewSizes();

		Camera.Size best_size = getBestSize(preview_sizes);
		if (best_size != null) {
			parameters.setPreviewSize(best_size.width, best_size.height);
			mCamera.setParameters(parameters);
		} else {
			Log.e("Camera", "Camera not supported");
		}
		}
	}

	/**
	 * Returns the size with the largest pixel area, with the earlier one winning ties, or null for
	 * an empty list. Example: 640x480 (307200) against 1280x720 (921600) gives 1280x720.
	 */
	public Camera.Size getBestSize(List<Camera.Size> sizes) {
		Camera.Size bestSize = null;
		if (sizes.size() > 0) {
			bestSize = sizes.get(0);
			for (Camera.Size currentSize : sizes) {
				if (currentSize.height * currentSize.width > bestSize.height * bestSize.width)
					bestSize = currentSize;
			}
		}
		return bestSize;
	}

	public void surfaceCreated(SurfaceHolder holder){
		try{
			if(mCamera != null){
				setPreviewSize();
				mCamera.setPreviewDisplay(holder);
				mCamera.startPreview();
				mIsSurfaceCreated = true;
			}
		}
		catch(Exception e){
			Log.e("View", "Error setting camera preview: " + e.getMessage());
		}
	}

	public void refreshCamera(Camera camera) {
		// With no surface the new camera is not even stored, so the view keeps whatever camera it
		// had.
		if (holder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		// stop preview before making changes
		try {
			// Exceptions are ignored here, including the case where no camera has been set yet.
			mCamera.stopPreview();
		} catch (Exception e){
			// ignore: tried to stop a non-existent preview
		}
		// start preview with new settings
		setCamera(camera);
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			// Focus move callbacks exist only from API 16; the indicator is visible while
			// continuous focus moves and hidden when it stops.
			if(Build.VERSION.SDK_INT >= 16){
				mCamera.setAutoFocusMoveCallback(new Camera.AutoFocusMoveCallback() {

					@Override
					public void onAutoFocusMoving(boolean start, Camera camera)
					{
						if (start) {
							mImgFocusSearch.setVisibility(View.VISIBLE);
						} else {
							mImgFocusSearch.setVisibility(View.GONE);
						}

					}
				});
			}

		} catch (Exception e){
			Log.e("View", "Error starting camera preview: " + e.getMessage());
		}
	}

	/**
	 * Any format or size change restarts the preview with the same camera.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h){
		refreshCamera(mCamera);
	}




	public void setCamera(Camera camera){
		mCamera = camera;
	}

	/**
	 * The flag is reset only when a camera was held, since it can be set only while a camera is
	 * present.
	 */
	public void surfaceDestroyed(SurfaceHolder holder){
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mIsSurfaceCreated = false;
		}

	}
}
