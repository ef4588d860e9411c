/*
 * Adds a new vehicle from a typed registration plate and an optional picture, which is cropped and
 * previewed before saving. Picking a picture spans two activity results. The chooser result yields
 * a file path that is sent to the crop activity, and the crop result promotes mPendingCrop to
 * mCorppedImage. Saving validates with VehicleValidationForm, builds a TRUCK Vehicle tied to the
 * current user's office and inserts it on an AsyncTask. On success it may start a data sync, shows
 * a toast and leaves the screen. The hosting activity must implement KeyboardEvents.
 */
package eu.nortetor.profile.vehicles;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransButton;
import eu.dorrario.controls.TransEditText;
import eu.dorrario.controls.TransRoundedImageView;
import eu.dorrario.controls.TransToast;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransUtility;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

/**
 * @see VehicleValidationForm
 */
public class VehicleAddFragment extends TransFragment {

    /**
     * The save task; a click starts no new one while it is running, and it is cancelled in
     * onPause.
     */
    AddVehicleAsyncTask addVehicleAsyncTask;

    View rootView;
    /**
     * The host activity cast in onAttach, used to hide the soft keyboard when the fragment stops.
     */
    KeyboardEvents keyboardEventsCallback;
    //Views
    TransButton btAddPicture;
    TransButton btDeletePicture;
    TransButton btChangePicture;
    TransAcceptButton btSave;
    TransEditText mRegistrationPlate;
    TransRoundedImageView mIvVehicleImage;
    TransToast toast;
    /**
     * Set when a crop completes; a non-null value is saved as the vehicle's picture.
     */
    File mCorppedImage;
    /**
     * Crop target set when cropping starts.
     */
    File mPendingCrop;

    public VehicleAddFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host activity does not implement
        // KeyboardEvents.
        keyboardEventsCallback = (KeyboardEvents) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toast = new TransToast(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_add_vehicle, container, false);

        btAddPicture = (TransButton) rootView.findViewById(R.id.btVehicleAddPicture);
        btChangePicture = (TransButton) rootView.findViewById(R.id.btVehicleChangePicture);
        btDeletePicture = (TransButton) rootView.findViewById(R.id.btVehicleDeletePicture);
        mRegistrationPlate = (TransEditText) rootView.findViewById(R.id.edVehicleRegistrationPlate);
        mIvVehicleImage = (TransRoundedImageView)rootView.findViewById(R.id.ivVehicleImage);

        btAddPicture.setOnClickListener(this);
        btChangePicture.setOnClickListener(this);
        btDeletePicture.setOnClickListener(this);

        setFirstFocus(mRegistrationPlate);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.profileAddNewVehicleFragment);
    }

    @Override
    public void onStop() {
        keyboardEventsCallback.hideSoftKeyboard();
        super.onStop();
    }

    @Override
    public void onPause() {
        // Cancelling routes the task to onCancelled instead of onPostExecute, which only resets
        // the loading state; an insert already under way in doInBackground can still finish.
        if (addVehicleAsyncTask != null) {
            addVehicleAsyncTask.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The save button is bound here from the rootView kept by onCreateView.
        btSave = (TransAcceptButton) rootView.findViewById(R.id.btVehicleSave);
        btSave.setOnClickListener(this);
    }

    /**
     * Toggles between the add state and the change/delete state. Change and delete take the add
     * button's current visibility, then add flips. For example, with add VISIBLE, change and
     * delete become VISIBLE and add becomes GONE.
     */
    private void changeAddPictureButtonVisibility() {
        btChangePicture.setVisibility(btAddPicture.getVisibility());
        btDeletePicture.setVisibility(btAddPicture.getVisibility());
        btAddPicture.setVisibility((btAddPicture.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btVehicleChangePicture:
            case R.id.btVehicleAddPicture:
                // The add and change buttons share the chooser flow; when no app can handle it,
                // the user only sees a toast.
                try {
                    TransUtility.choseImageAction(this);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), R.string.deviceSelectImage, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btVehicleDeletePicture:
                // Deleting resets the preview and clears mCorppedImage, so a later save creates no
                // Picture.
                mIvVehicleImage.setImageResource(R.drawable.profile_default_vehicle);
                mCorppedImage = null;
                changeAddPictureButtonVisibility();
                break;
            case R.id.btVehicleSave:
                // Two guards stop double saves: the button's loading state and a task that is
                // still running.
                if(!btSave.isLoading()){
                    if(addVehicleAsyncTask == null || addVehicleAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        // A fresh form is built on each click and run through onClick before
                        // isValid is read.
                        VehicleValidationForm addVehicleForm = new VehicleValidationForm(getActivity());
                        addVehicleForm.onClick(v);
                        if (addVehicleForm.isValid()) {
                            Vehicle vehicle = new Vehicle();
                            vehicle.setRegistrationPlate(mRegistrationPlate.getText().toString());
                            vehicle.setType("TRUCK");

                            // One Date is shared by the picture, creation and update stamps so
                            // that all three match.
                            Date date = new Date();

                            if (mCorppedImage != null) {
                                Picture picture = new Picture();
                                picture.setDate(date);
                                picture.setName(mCorppedImage.getName());
                                picture.setPath(mCorppedImage.getAbsolutePath());
                                vehicle.setPicture(picture);
                            }

                            vehicle.setDateCreate(date);
                            vehicle.setDateUpdate(date);
                            // The office comes from the current user's TransUser, so a current
                            // user must be set.
                            vehicle.setOffice(Constants.getInstance().getCurrnetUser().getTransUser().getOffice());

                            addVehicleAsyncTask = new AddVehicleAsyncTask();
                            addVehicleAsyncTask.execute(vehicle);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Writes the bitmap into the MediaStore and parses the returned location as a Uri, so
     * getContentResolverImage can look up the file path.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, null, null);
        return Uri.parse(path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TransUtility.CHOSE_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri tempUri = null;
                    // A chooser result carries either a content Uri or a bitmap under the "data"
                    // extra; the bitmap is first stored in the MediaStore to obtain a Uri.
                    if (data.getData() != null) {
                        tempUri = data.getData();
                    } else {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            Bitmap photo = extras.getParcelable("data");
                            if (photo != null) {
                                tempUri = getImageUri(photo);
                            }
                        }
                    }
                    // A null Uri gives a null location, so no crop starts.
                    String imageLocation = getContentResolverImage(tempUri);
                    if (imageLocation != null) {
                        try {
                            // The builder returns the crop target file, which is held in
                            // mPendingCrop until the crop result arrives.
                            mPendingCrop = TransUtility.getCropImageIntentBuilder().setImageFile(new File(imageLocation)).startActivityForResult(this);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), R.string.deviceCropImage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case TransUtility.CROP_IMAGE_REQUEST_CODE:
                // Only a successful crop with a known target replaces mCorppedImage; a cancelled
                // crop keeps the previous picture.
                if ((resultCode == Activity.RESULT_OK) && (mPendingCrop != null)) {
                    mCorppedImage = mPendingCrop;
                    mIvVehicleImage.setImageURI(Uri.fromFile(mCorppedImage));
                    // The buttons toggle only while still in the add state, so choosing another
                    // picture through Change does not flip them back.
                    if (btChangePicture.getVisibility() != View.VISIBLE) {
                        changeAddPictureButtonVisibility();
                    }
                }
                break;
            default:
                break;
        }
        // super runs for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves a content Uri to a file path by reading the DATA column, index 1 of the projection,
     * from the first row, sorted by newest DATE_TAKEN. A null Uri, an empty result or any
     * exception gives null; exceptions are also printed and reported.
     */
    private String getContentResolverImage(Uri imageUri) {
        String result = null;
        try {
            if (imageUri != null) {
                String[] projection = {MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA,
                        MediaStore.Images.ImageColumns.DATE_TAKEN,
                        MediaStore.Images.ImageColumns.MIME_TYPE};
                final Cursor cursor = getActivity().getContentResolver()
                        .query(imageUri, projection, null, null,
                                MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

                try {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(1);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }

        return result;
    }

    /**
     * Online and offline use different success texts, matching whether a sync is started after the
     * insert.
     */
    private void setToastText(){
       if(eu.dorrario.library.TransUtility.isConnectedToInternet(getActivity()))
        toast.getToastText().setText(R.string.vehicleAddSuccess);
       else
        toast.getToastText().setText(R.string.vehicleAddSuccessNoNet);
    }

    /**
     * Runs the database insert off the main thread; the save button shows loading from
     * onPreExecute until onPostExecute or onCancelled.
     */
    private class AddVehicleAsyncTask extends AsyncTask<Vehicle, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btSave.enableLoadingState();
        }

        @Override
        protected void onCancelled() {
            btSave.disableLoadingState();
            super.onCancelled();
        }

        @Override
        protected Boolean doInBackground(Vehicle... params) {
            // The Boolean from addNew decides between the success path and the error toast.
            return DatabaseManager.getInstance().getDBVehicles().addNew(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // When the fragment is detached (no activity), all UI work is skipped, including the
            // loading-state reset.
            if (getActivity() != null) {
                btSave.disableLoadingState();
                if (result) {
                    // A DATASYNC service starts only when online; offline, the vehicle is only
                    // stored locally and the offline toast text is shown.
                    if(eu.dorrario.library.TransUtility.isConnectedToInternet(getActivity())){
                        SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
                        builder.getIntent().setClass(getActivity(), SynchService.class);
                        builder.setType(SynchService.SynchType.DATASYNC);
                        builder.startService();
                    }
                    setToastText();
                    toast.show();
                    getActivity().onBackPressed();
                } else {
                    Toast.makeText(getActivity(), R.string.vehicleAddError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
