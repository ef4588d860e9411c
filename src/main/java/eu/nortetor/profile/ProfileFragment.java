/*
 * Shows the signed-in user's profile, office details and currently driven vehicle, and lets the
 * user open the edit form, add a vehicle or pick the driven vehicle from a list. Picking a vehicle
 * updates the user in Constants, stores a pending "VehicleChange" sync record and broadcasts a
 * request to the sync receiver action. Sync results come back through a local broadcast receiver
 * registered in onStart and removed in onStop. They either redraw the vehicle block or hide its
 * pending icon. A launch argument can open the vehicle list once, and a snack bar explains when a
 * list item cannot be chosen.
 */
package eu.nortetor.profile;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.SnackBar.SnackBar;
import eu.dorrario.controls.TransButton;
import eu.dorrario.controls.TransRoundedImageView;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.library.model.User;
import eu.nortetor.profile.vehicles.VehicleAddFragment;
import eu.nortetor.profile.vehicles.VehicleChangeObject;
import eu.nortetor.profile.vehicles.VehicleListFragment;
import eu.nortetor.profile.vehicles.VehiclesAdapter;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.util.Date;

/**
 * Serves as click listener for its buttons and vehicle block, Volley listener for the avatar, sync
 * callback target, and snack bar visibility listener.
 */
public class ProfileFragment extends TransFragment implements View.OnClickListener, Response.Listener<Bitmap>, Response.ErrorListener, ISyncResponse, SnackBar.OnVisibilityChangeListener {

    /**
     * Argument key: newInstance writes it, and onStart reads and then removes it so it acts only
     * once.
     */
    public static final String SHOW_SELECT_VEHICLE_ATTR = "selectVehicle";

    private View rootView;
    private TransButton btEditProfile;
    private TransButton btAddVehicle;
    private TransRoundedImageView userAvatarImage;
    private TextView userPhoneTextView;
    private ImageView userPhoneImage;
    private TextView userEmailTextView;
    private TextView userIdTextView;
    private TextView userNameTextView;
    private ImageView userEmailImage;
    private TextView userOfficeNameTextView;
    private TextView userOfficeEmailTextView;
    private TextView userOfficePhoneTextView;
    private TextView userOfficeNIPTextView;
    private TextView userOfficeAddressTextView;
    private TransUser currentTransUser;
    private User currentUser;
    /**
     * The vehicle last drawn by setDrivenVehicle. A VEHICLE_CHANGE response hides the pending icon
     * only when its id matches this vehicle's id.
     */
    private Vehicle mDrivenVehicle;
    private View vehicleItem;
    /**
     * Created in onCreate with this fragment as its target. It is registered in onStart only when
     * a user exists, and unregistered in onStop.
     */
    private SynchResponseReceiver synchResponseReceiver;
    /**
     * Non-null while a snack bar from showNoSyncVehicleClickInfo is on screen. onHide clears it,
     * so repeated taps do not stack messages.
     */
    private SnackBar.Builder mBuilder;

    /**
     * The flag is stored in the fragment's arguments bundle, which is kept across fragment
     * recreation. A value of true makes onStart open the vehicle list once.
     */
    public static ProfileFragment newInstance(boolean showSelectVehicle){
        Bundle arguments = new Bundle();
        arguments.putBoolean(SHOW_SELECT_VEHICLE_ATTR, showSelectVehicle);
        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //do przekazywania wiadomości między serwisami i activity
        synchResponseReceiver = new SynchResponseReceiver(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        userAvatarImage = (TransRoundedImageView) rootView.findViewById(R.id.profile_user_data_image);
        btAddVehicle = (TransButton) rootView.findViewById(R.id.bt_profile_add_vehicle);
        btEditProfile = (TransButton) rootView.findViewById(R.id.bt_profile_edit_data);
        userNameTextView = (TextView) rootView.findViewById(R.id.profile_user_data_name_text);
        userIdTextView = (TextView) rootView.findViewById(R.id.profile_user_data_id_text);
        userEmailTextView = (TextView) rootView.findViewById(R.id.profile_user_data_email_text);
        userEmailImage = (ImageView) rootView.findViewById(R.id.profile_user_data_email_image);
        userPhoneTextView = (TextView) rootView.findViewById(R.id.profile_user_data_phone_text);
        userPhoneImage = (ImageView) rootView.findViewById(R.id.profile_user_data_phone_image);

        userOfficeNameTextView = (TextView) rootView.findViewById(R.id.profile_office_data_name_text);
        userOfficeEmailTextView = (TextView) rootView.findViewById(R.id.profile_office_data_email_text);
        userOfficeAddressTextView = (TextView) rootView.findViewById(R.id.profile_office_data_address_text);
        userOfficeNIPTextView = (TextView) rootView.findViewById(R.id.profile_office_data_nip_text);
        userOfficePhoneTextView = (TextView) rootView.findViewById(R.id.profile_office_data_phone_text);

        currentUser = Constants.getInstance().getCurrnetUser();

        // With no current user the layout is returned unfilled: no listeners are set, and
        // vehicleItem stays null, which keeps onStart from opening the vehicle list.
        if (currentUser == null) {
            return rootView;
        }

        currentTransUser = currentUser.getTransUser();

        btAddVehicle.setFixDrawablePosition(false);
        btAddVehicle.setOnClickListener(this);

        btEditProfile.setFixDrawablePosition(false);
        btEditProfile.setOnClickListener(this);

        userNameTextView.setText(String.valueOf(currentTransUser.getFullName()));
        userIdTextView.setText(currentUser.getTransId());

        // TextUtils.isEmpty treats null and "" alike. An empty e-mail or phone hides both the text
        // and its icon instead of leaving a blank row.
        if (TextUtils.isEmpty(currentTransUser.getEmail())) {
            userEmailTextView.setVisibility(View.GONE);
            userEmailImage.setVisibility(View.GONE);
        } else {
            userEmailTextView.setText(currentTransUser.getEmail());
        }

        if (TextUtils.isEmpty(currentTransUser.getPhone())) {
            userPhoneTextView.setVisibility(View.GONE);
            userPhoneImage.setVisibility(View.GONE);
        } else {
            userPhoneTextView.setText(currentTransUser.getPhone());
        }

        userOfficeNameTextView.setText(currentTransUser.getOffice().getName());

        // Office rows have no icons, so only the text is hidden when a value is empty.
        if (TextUtils.isEmpty(currentTransUser.getOffice().getEmail())) {
            userOfficeEmailTextView.setVisibility(View.GONE);
        } else {
            userOfficeEmailTextView.setText(currentTransUser.getOffice().getEmail());
        }

        // Visibility depends on getAddress, but the text shown is the result of
        // concatenateAddress.
        if (TextUtils.isEmpty(currentTransUser.getOffice().getAddress())) {
            userOfficeAddressTextView.setVisibility(View.GONE);
        } else {
            userOfficeAddressTextView.setText(currentTransUser.getOffice().concatenateAddress());
        }

        if (TextUtils.isEmpty(currentTransUser.getOffice().getPhone())) {
            userOfficePhoneTextView.setVisibility(View.GONE);
        } else {
            // The phone and NIP rows prefix the value with a label resource and a single space.
            userOfficePhoneTextView.setText(getResources().getString(R.string.profilePhone) + " " + currentTransUser.getOffice().getPhone());
        }

        if (TextUtils.isEmpty(currentTransUser.getOffice().getNip())) {
            userOfficeNIPTextView.setVisibility(View.GONE);
        } else {
            userOfficeNIPTextView.setText(getResources().getString(R.string.profileNIP) + " " + currentTransUser.getOffice().getNip());
        }

        vehicleItem = rootView.findViewById(R.id.vehicleItem);
        // The whole vehicle block is clickable and opens the vehicle list through onClick.
        vehicleItem.setOnClickListener(this);

        setDrivenVehicle(currentUser.getDrivenVehicle());

        return rootView;
    }

    /**
     * Records the vehicle for later VEHICLE_CHANGE matching and reads the pending flag on the
     * calling thread. It then redraws the vehicle block through runOnUiThread, which runs at once
     * when already on the UI thread and is queued otherwise. This lets both onCreateView and the
     * sync callbacks use it.
     */
    private void setDrivenVehicle(Vehicle vehicle) {
        mDrivenVehicle = vehicle;
        final Vehicle mVehicle = vehicle;
        // The check uses only the VehicleChange key and passes no vehicle id.
        final boolean notSync = DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("VehicleChange");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView userVehicleNameTextView = (TextView) rootView.findViewById(R.id.profile_vehicle_data_name_text);
                TextView userVehicleDescriptionTextView = (TextView) rootView.findViewById(R.id.profile_vehicle_data_description_text);
                TextView userNoDefaultVehicleTextView = (TextView) rootView.findViewById(R.id.profile_no_default_vehicle_text);
                TransRoundedImageView userVehicleImage = (TransRoundedImageView) rootView.findViewById(R.id.profile_vehicle_data_image);
                // The default image is set first, so a vehicle without a picture shows it, and a
                // loaded picture replaces it later.
                userVehicleImage.setImageResource(R.drawable.profile_default_vehicle);
                // The pending icon follows the pending flag. It is also hidden in onResponse when
                // the matching VEHICLE_CHANGE arrives.
                View notSyncImg = rootView.findViewById(R.id.imgVehicleChangeSynch);
                notSyncImg.setVisibility(notSync ? View.VISIBLE : View.GONE);
                // A null vehicle, or one with an id of zero or below, counts as no driven vehicle
                // and shows the placeholder message.
                if (mVehicle == null || mVehicle.getIdVehicle() <= 0) {
                    userVehicleNameTextView.setVisibility(View.GONE);
                    userVehicleDescriptionTextView.setVisibility(View.GONE);
                    userNoDefaultVehicleTextView.setVisibility(View.VISIBLE);
                    userNoDefaultVehicleTextView.setText(getResources().getString(R.string.profileNoDefaultVehicleMessage));
                } else {
                    if (mVehicle.getPicture() != null) {
                        // The picture's id is stored as the view tag before the asynchronous
                        // VehicleBitmap task starts.
                        userVehicleImage.setTag(mVehicle.getPicture().getMongoId());
                        new VehiclesAdapter.VehicleBitmap(getActivity(), userVehicleImage, mVehicle.getPicture()).execute();
                    }
                    userVehicleNameTextView.setVisibility(View.VISIBLE);
                    userVehicleDescriptionTextView.setVisibility(View.VISIBLE);

                    userNoDefaultVehicleTextView.setVisibility(View.GONE);

                    userVehicleNameTextView.setText(mVehicle.getName());
                    userVehicleDescriptionTextView.setText(mVehicle.getDescription());
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (Constants.getInstance().getCurrnetUser() != null) {
            // The avatar loads asynchronously into onResponse or onErrorResponse. With no user,
            // nothing is requested and the image from the layout stays.
            Constants.getInstance().getCurrnetUser().getBitmap(getActivity(), this, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.profileTitle);

        if (Constants.getInstance().getCurrnetUser() != null) {
            // Sync results reach this fragment only between this registration and the
            // unregistration in onStop.
            LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(synchResponseReceiver,
                    new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));
        }

        // The flag opens the vehicle list once; it is cleared so that coming back from the list
        // shows the profile. The list opens after the fragment transaction that starts this one.
        Bundle arguments = getArguments();
        if(arguments != null && vehicleItem != null){
            // A missing key reads as false, so an instance created without newInstance never opens
            // the list.
            boolean selectVehicleVisible = arguments.getBoolean(SHOW_SELECT_VEHICLE_ATTR, false);
            if(selectVehicleVisible){
                arguments.remove(SHOW_SELECT_VEHICLE_ATTR);
                vehicleItem.post(new Runnable() {
                    @Override
                    public void run() {
                        onClick(vehicleItem);
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(rootView.getContext()).unregisterReceiver(synchResponseReceiver);
    }

    /**
     * Obsługa kliknięć w widoki profilu
     *
     * @param v - kliknięty widok
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.bt_profile_edit_data:
                ProfileEditFragment edit_profile = new ProfileEditFragment();
                mActivityController.switchContent(edit_profile);
                break;

            case R.id.bt_profile_add_vehicle:
                VehicleAddFragment addVehicle = new VehicleAddFragment();
                mActivityController.switchContent(addVehicle);
                break;
            case R.id.vehicleItem:
                // The list gets a click listener that checks the chosen item before changing the
                // driven vehicle, and is then shown through switchContent.
                final VehicleListFragment dialog = new VehicleListFragment();
                dialog.setOnItemClickListener(new VehiclesAdapter.IOnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        try {
                            VehiclesAdapter adapter = (VehiclesAdapter) dialog.getmRecyclerView().getAdapter();
                            int viewType = adapter.getItemViewType(position);
                            // Items with view type 4 or 2 cannot be chosen and show the snack bar.
                            // Any other item is read from the adapter data at the same position.
                            if(viewType != 4 &&
                                    viewType != 2) {
                                Vehicle selectedVehicle = adapter.getData().get(position);
                                // The in-memory user is updated first, so later redraws read the
                                // new vehicle from Constants.
                                Constants.getInstance().getCurrnetUser().setDrivenVehicle(selectedVehicle);

                                // Integer division gives whole seconds, despite the variable's
                                // name: getTime() of 12,345 yields 12.
                                long millisFromEpoch = (new Date()).getTime()/1000;
                                // The UPDATE record is stored under the VehicleChange key, with
                                // the vehicle's id, before the broadcast is sent. setDrivenVehicle
                                // checks this key to show the pending icon.
                                DatabaseManager.getInstance().getDataSynchDB().addDataSynch(
                                        selectedVehicle.getIdVehicle(), DataSynch.Type.UPDATE,
                                        new VehicleChangeObject(selectedVehicle, millisFromEpoch),
                                        "VehicleChange");
                                // The host must be a TransMainActivity. A failed cast, or any
                                // other exception in this listener, is logged to Crashlytics and
                                // the list stays open.
                                TransMainActivity activity = (TransMainActivity) view.getContext();
                                if(activity != null){
                                    startVehicleUpdateSynchService(activity);
                                    // Going back closes the vehicle list after the sync request
                                    // has been sent.
                                    activity.onBackPressed();
                                }
                            } else {
                                //Brak mozliwości zmiany pojazdu ze względu na niezsynchronizowanie danych
                                showNoSyncVehicleClickInfo();
                            }
                        } catch(Exception e) {
                            Crashlytics.logException(e);
                            e.printStackTrace();
                        }
                    }
                });
                mActivityController.switchContent(dialog);
            default:
                break;
        }
    }

    /**
     * Builds a broadcast for the sync receiver action with the DATASYNC type and sends it. Any
     * failure is logged to Crashlytics and the app logger and is not passed to the caller.
     */
    protected void startVehicleUpdateSynchService(Context context) {
        try {
            SynchIntentBuilder i = Constants.getIntentBuilder(context)
                    .setAction("eu.nortetor.synch.SynchReceiver");
            i.setType(SynchService.SynchType.DATASYNC);
            i.sendBroadcast();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            TransLogger.getLogger().e(ex);
        }
    }

    //ustawianie obrazka użytkownika
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // On a failed download the default avatar drawable is shown.
        userAvatarImage.setImageResource(R.drawable.mainmenu_avatar);
    }

    //ustawienie obrazka użytkownika pobranego z serwera
    @Override
    public void onResponse(Bitmap response) {
        userAvatarImage.setImageBitmap(response);
    }

    @Override
    public void onResponse(SynchService.SynchType type, final Bundle data) {
        Log.d("VehicleDialog - onResponse:", String.valueOf(type));
        // Vehicle list, delete and update results redraw the block from the vehicle now held in
        // Constants, which also rereads the pending flag.
        if (type == SynchService.SynchType.OFFICE_VEHICLES
                || type == SynchService.SynchType.VEHICLE_DELETE
                || type == SynchService.SynchType.VEHICLE_UPDATE) {
            setDrivenVehicle(Constants.getInstance().getCurrnetUser().getDrivenVehicle());
        } else if (type == SynchService.SynchType.VEHICLE_CHANGE) {
            // Bundle.getInt returns 0 when the key is missing, so a missing id only matches a
            // driven vehicle whose id is 0.
            int idVehicle = data.getInt("idVehicle");

            // This if has no braces and guards only the runOnUiThread call. The icon is hidden
            // only when the confirmed id belongs to the vehicle on screen.
            if(mDrivenVehicle != null &&
                    mDrivenVehicle.getIdVehicle() == idVehicle)
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            View notSyncImg = rootView.findViewById(R.id.imgVehicleChangeSynch);
                            notSyncImg.setVisibility(View.GONE);
                        }
                    }
            );
        }
    }

    @Override
    public void onShow(final int stackSize) {
    }

    /**
     * Clearing the builder lets the next rejected tap show the message again.
     */
    @Override
    public void onHide(int stackSize) {
        mBuilder = null;
    }

    private void showNoSyncVehicleClickInfo(){
        // Only one message is shown at a time. The duration of 5000 fits in a short, whose maximum
        // is 32767.
        if(mBuilder == null) {
            mBuilder = new SnackBar.Builder(getActivity());
            mBuilder.withMessage(getResources().getString(R.string.infoNoSyncVehicleClick))
                    .withDuration((short)5000)
                    .withVisibilityChangeListener(this).show();
        }
    }
}
