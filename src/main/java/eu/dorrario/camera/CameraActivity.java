/*
 * Takes photos with the Camera API and shows the preview through a ShowCamera view. onCreate
 * builds the views and the preview; onResume opens the back camera, picks a focus mode and wires
 * the capture button; onPause releases the camera so the next onResume opens it again. A capture
 * focuses first, then takePicture hands JPEG bytes to the picture callback, which writes a new
 * file, records its Uri, asks the media scanner to index it and restarts the preview.
 * mSafeToTakePicture allows only one capture in flight, and finish hands the collected Uris back
 * to the caller.
 */
package eu.dorrario.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.dorrario.R;
import eu.dorrario.library.StorageHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CameraActivity extends Activity {
	
	/**
	 * Timestamps have one-second resolution, so two shots in the same second rely on the numeric
	 * suffix added in getOutputMediaFile.
	 */
	private static final String TAKEN_PICTURES_SUFFIX_FORMAT = "yyyyMMdd_HHmmss";
	private Camera mCamera;
	private ShowCamera mPreview;
	private Camera.PictureCallback mPicture;
	private Button mBtnCapture, mBtnSwitchCamera, mBtnZoomPlus, mBtnZoomMinus;
	private ImageView mImgFocusSearch;
	
	private LinearLayout mCameraPreview;
	/**
	 * True while the front camera is open; switchCamera flips it, and onResume resets it to false
	 * because it always opens the back camera.
	 */
	private boolean mCameraFront = false;
	/**
	 * Cleared when takePicture starts and set again once the picture callback has restarted the
	 * preview, so taps during a capture are ignored.
	 */
	private boolean mSafeToTakePicture = false;
	
	private ArrayList<Uri> mImagesTaken;
	private int mCurrentMaxImagesTakenCounter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		
		// Keeps the display on while this activity is visible, so the preview is not cut off by
		// the screen timeout.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		this.initialize();
	}
	
	/**
	 * Always returns the URIs of pictures saved in this session under EXTRA_STREAM, as the image
	 * list control reads them. If nothing was taken, the array is empty.
	 */
	@Override
	public void finish() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(Intent.EXTRA_STREAM, mImagesTaken.toArray(new Uri[0]));
		setResult(RESULT_OK, returnIntent);
		super.finish();
	}
	
	/**
	 * Gives the id of the first camera whose facing equals cameraType, or -1 when none matches.
	 * Example: back camera at 0 and front at 1, so CAMERA_FACING_FRONT yields 1.
	 */
	private int findCamera(int cameraType) {
		int cameraId = -1;
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == cameraType) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// mCamera is null on the first resume and after onPause released it, so the camera is
		// opened here each time the activity comes back to the foreground.
		if (mCamera == null) {
			// if the front facing camera does not exist
			if (findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT) < 0) {
				Toast.makeText(this, getResources().getString(R.string.cameraNoFrontFacingCamera),
						Toast.LENGTH_LONG).show();
				mBtnSwitchCamera.setVisibility(View.GONE);
			}
			mCameraFront = false;
			mCamera = Camera.open(findCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
			mPicture = getPictureCallback();
			Camera.Parameters param = mCamera.getParameters();
			// Continuous picture focus is preferred and auto focus is the fallback; when neither
			// is supported the device default stays.
			if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				// fix focus
				param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				// fix focus
				if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
					// fix focus
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				}
			}
			mCamera.setParameters(param);
			// Hands the opened camera to the preview view, which starts the preview on its surface
			// if that surface already exists.
			mPreview.refreshCamera(mCamera);
			mSafeToTakePicture = true;
			setCameraDisplayOrientation(this, findCamera(Camera.CameraInfo.CAMERA_FACING_BACK), mCamera);
			// Built here because it uses mCamera and mPicture, which exist only once the camera is
			// open; it replaces the listener set in initialize.
			captrureListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Captures only after the preview surface is running, and focuses first; the
					// picture is taken when focusing ends, whether or not focus succeeded.
					if ((mPreview != null) && mPreview.getIsSurfaceCrated()) {
						mCamera.autoFocus(new Camera.AutoFocusCallback() {
							@Override
							public void onAutoFocus(boolean success, Camera camera) {
								if (mSafeToTakePicture) {
									mCamera.takePicture(null, null, mPicture);
									mSafeToTakePicture = false;
								}
								mCamera.cancelAutoFocus();
							}
						});
					}
				}
			};
			mBtnCapture.setOnClickListener(captrureListener);
			
		}
		
	}
	
	View.OnClickListener captrureListener;
	
	public void initialize() {
		mBtnCapture = (Button) findViewById(R.id.btnCameraCapture);
		mBtnCapture.setOnClickListener(captrureListener);
		mBtnSwitchCamera = (Button) findViewById(R.id.btnCameraChange);
		mBtnSwitchCamera.setOnClickListener(switchCameraListener);
		mBtnZoomPlus = (Button) findViewById(R.id.btnCameraZoomPlus);
		mBtnZoomPlus.setOnClickListener(zoomPlusCameraListener);
		mBtnZoomMinus = (Button) findViewById(R.id.btnCameraZoomMinus);
		mBtnZoomMinus.setOnClickListener(zoomMinusCameraListener);
		mImgFocusSearch = (ImageView) findViewById(R.id.imgCameraFocus);
		mImagesTaken = new ArrayList<Uri>();
		mCameraPreview = (LinearLayout) findViewById(R.id.camera_preview);
		
		// The view is built while mCamera is still null; onResume later gives it the opened camera
		// through refreshCamera.
		mPreview = new ShowCamera(this, mCamera, mImgFocusSearch);
		mCameraPreview.addView(mPreview);
		
	}
	
	/**
	 * Turns the preview to match the screen rotation. Example: back camera with sensor orientation
	 * 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0; front camera with orientation 270 at
	 * ROTATION_0 gives 270, then (360 - 270) % 360 = 90.
	 */
	public static void setCameraDisplayOrientation(Activity activity,
	        int cameraId, Camera camera) {
		int result;
		Camera.CameraInfo info =
		        new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay()
		        .getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
		}
		
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
	
	View.OnClickListener switchCameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// get the number of cameras
			int camerasNumber = Camera.getNumberOfCameras();
			// Switching needs at least two cameras; with one, a toast tells the user instead.
			if (camerasNumber > 1) {
				// release the old camera instance
				// switch camera, from the front and the back and vice versa
				releaseCamera();
				// The current camera is released first because switchCamera opens the other one
				// straight away.
				switchCamera();
			} else {
				Toast toast =
				        Toast.makeText(CameraActivity.this,
				                getResources().getString(R.string.cameraOnlyOneCamera),
				                Toast.LENGTH_LONG);
				toast.show();
			}
			
		}
	};
	
	View.OnClickListener zoomPlusCameraListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (mCamera != null) {
				Camera.Parameters param = mCamera.getParameters();
				
				// Zooms in one step only while below getMaxZoom, with smooth zoom when supported
				// and a direct parameter change otherwise. Example: zoom 10 with max 10 does
				// nothing.
				if (param.getZoom() + 1 <= param.getMaxZoom()) {
					if (mCamera.getParameters().isSmoothZoomSupported()) {
						mCamera.startSmoothZoom(mCamera.getParameters().getZoom() + 1);
					} else {
						if (mCamera.getParameters().isZoomSupported()) {
							param.setZoom(mCamera.getParameters().getZoom() + 1);
							mCamera.setParameters(param);
						}
					}
					
				}
				
			}
		}
	};
	View.OnClickListener zoomMinusCameraListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCamera != null) {
				Camera.Parameters param = mCamera.getParameters();
				// Mirrors zoom in: steps down by one only while the zoom is above 0.
				if (param.getZoom() > 0) {
					if (mCamera.getParameters().isSmoothZoomSupported()) {
						mCamera.startSmoothZoom(mCamera.getParameters().getZoom() - 1);
					} else {
						if (mCamera.getParameters().isZoomSupported()) {
							param.setZoom(param.getZoom() - 1);
							mCamera.setParameters(param);
						}
					}
					
				}
				
			}
		}
	};
	
	/**
	 * Opens the camera facing the other way from the current one, then sets up the callback,
	 * preview, capture flag and orientation as onResume does; the old camera must already be
	 * released.
	 */
	public void switchCamera() {
		// get the ID of the other camera
		int cameraId = -1;
		if (mCameraFront) {
			int backCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
			if (backCameraId >= 0) {
				mCameraFront = false;
				cameraId = backCameraId;
			}
		} else {
			int frontCameraId = findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
			if (frontCameraId >= 0) {
				mCameraFront = true;
				cameraId = frontCameraId;
			}
		}
		mCamera = Camera.open(cameraId);
		mPicture = getPictureCallback();
		mPreview.refreshCamera(mCamera);
		mSafeToTakePicture = true;
		setCameraDisplayOrientation(this, cameraId, mCamera);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the camera for other apps and leaves mCamera null, which makes
		// onResume open it again.
		releaseCamera();
	}
	
	/**
	 * After takePicture the preview stops, so the callback restarts it and sets mSafeToTakePicture
	 * again to allow the next capture.
	 */
	private Camera.PictureCallback getPictureCallback() {
		Camera.PictureCallback picture =
		        new Camera.PictureCallback() {
			        @Override
			        public void onPictureTaken(byte[] data, Camera camera) {
				        
				        File pictureFile = getOutputMediaFile();
				        
				        if (pictureFile == null) {
					        return;
				        } else {
					        try {
						        FileOutputStream fos =
						                new FileOutputStream(pictureFile);
						        // The finally block closes the stream even when write throws.
						        try {
							        fos.write(data);
						        } finally {
							        fos.close();
						        }
						        
						        Toast toast =
						                Toast.makeText(CameraActivity.this, "Picture saved: " + pictureFile.getName(),
						                        Toast.LENGTH_LONG);
						        toast.show();
						        // The Uri is recorded only after the bytes are written, so a
						        // failed write leaves the picture out of the result.
						        mImagesTaken.add(Uri.fromFile(pictureFile));
						        mediaScan(pictureFile);
					        } catch (FileNotFoundException e) {
						        
					        } catch (IOException e) {
					        }
				        }
				        mPreview.refreshCamera(mCamera);
				        mSafeToTakePicture = true;
			        }
		        };
		return picture;
	}
	
	/**
	 * Asks the media scanner to index the file so gallery apps can list it; the completion
	 * callback does nothing.
	 */
	public void mediaScan(File file) {
		MediaScannerConnection.scanFile(this,
		        new String[] { file.getAbsolutePath() }, null,
		        new MediaScannerConnection.OnScanCompletedListener() {
			        
			        @Override
			        public void onScanCompleted(String path, Uri uri) {
			        }
		        });
	}
	
	/**
	 * Pictures go to DCIM/Camera under public storage, named IMG_ plus a yyyyMMdd_HHmmss
	 * timestamp, and _1, _2 and so on when that name is taken. Returns null if the directory cannot
	 * be created.
	 */
	private static File getOutputMediaFile() {
		File mediaStorageDir =
		        new File(StorageHelper.getPublicStorage(Environment.DIRECTORY_DCIM).getPath()+"/Camera");
		
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}
		SimpleDateFormat dateFormat =
		        new SimpleDateFormat(TAKEN_PICTURES_SUFFIX_FORMAT);
		String timeStamp = dateFormat.format(new Date());
		File mediaFile = null;
		mediaFile =
		        new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		int suffix = 1;
		// Example: when IMG_<stamp>.jpg exists, IMG_<stamp>_1.jpg is tried, then _2, until a free
		// name is found; suffix++ uses the value and then increments it.
		while (mediaFile.exists()) {
			mediaFile =
			        new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + "_" + suffix++ + ".jpg");
		}
		return mediaFile;
	}
	
	/**
	 * The null check makes repeat calls harmless, and clearing the field lets onResume tell that a
	 * new camera is needed.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
}
