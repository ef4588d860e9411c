package eu.dorrario.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.LauncherActivity.ListItem;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import eu.dorrario.controls.TransImagesListControl;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.tasks.TaskProblem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.DeviceSurfaceView.class)
public class CameraActivityTest {

    /** A preview surface as a device has one from the start (Robolectric's has none). */
    @Implements(SurfaceView.class)
    public static class DeviceSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }

    /** The device's media store, which the framework asks to scan a capture's output file. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void takesAPhotoZoomsSwitchesCameraAndHandsThePhotoToTheImageList() {
        backAndFrontCamerasAndAMediaStore();
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        main.switchContent(TaskProblem.newInstance(1));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btAddPictureBig).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        int row = 0;
        while (!"eu.dorrario.camera.CameraActivity".equals(((ListItem) chooser.getListView().getAdapter().getItem(row)).className)) {
            row++;
        }
        shadowOf(chooser).clickOnItem(row);
        Intent takePhoto = shadowOf(main).getNextStartedActivityForResult().intent;

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, takePhoto).setup().get();
        showPreview(camera);
        Camera device = capture(camera);

        Camera.Parameters zoom = device.getParameters();
        zoom.set("zoom-supported", "true");
        zoom.set("max-zoom", "3");
        device.setParameters(zoom);
        camera.findViewById(R.id.btnCameraZoomPlus).performClick();
        camera.findViewById(R.id.btnCameraZoomPlus).performClick();
        camera.findViewById(R.id.btnCameraZoomMinus).performClick();
        assertEquals(1, device.getParameters().getZoom());
        camera.findViewById(R.id.btnCameraChange).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(device).isReleased());

        camera.finish(); // back
        shadowOf(main).receiveResult(takePhoto, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        TransImagesListControl photos = main.findViewById(R.id.imageListControl);
        assertEquals(1, photos.getPictures().size());
    }

    @Test
    public void twoPhotosTakenWithinASecondAreBothKept() {
        backAndFrontCamerasAndAMediaStore();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        showPreview(camera);
        capture(camera);
        camera.findViewById(R.id.btnCameraChange).performClick();
        capture(camera);

        camera.finish(); // back
        Parcelable[] taken = shadowOf(camera).getResultIntent().getParcelableArrayExtra(Intent.EXTRA_STREAM);
        assertEquals(2, new HashSet<>(Arrays.asList(taken)).size());
    }

    /** A device with a back and a front camera and a media store. */
    private static void backAndFrontCamerasAndAMediaStore() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The preview's surface comes up, as the window shows it. */
    private static void showPreview(CameraActivity camera) {
        DeviceSurfaceView preview = (DeviceSurfaceView) shadowOf((SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0));
        for (SurfaceHolder.Callback callback : preview.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getFakeSurfaceHolder());
        }
    }

    /** Presses capture and lets the open camera focus, which takes the photo; returns that camera. */
    private static Camera capture(CameraActivity camera) {
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        camera.findViewById(R.id.btnCameraCapture).performClick();
        shadowOf(device).invokeAutoFocusCallback(true, device);
        return device;
    }
}
