/*
 * First-run vehicle list for choosing the vehicle to drive. On start, and again whenever the
 * network reconnects, it requests an OFFICE_VEHICLES sync while the list is still empty. Clicking
 * a vehicle that has an id makes it the current user's driven vehicle and queues a VehicleChange
 * update. It then broadcasts a DATASYNC request and replaces the host activity with
 * TransMainActivity. Clicks on rows that are not yet synchronized also show a SnackBar, one at a
 * time.
 */
package eu.nortetor.profile.vehicles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.SnackBar.SnackBar;
import eu.dorrario.library.TransUtility;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.eventbus.EventNetworkStateChanged;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;

import java.util.Date;

import org.greenrobot.eventbus.Subscribe;

public class VehicleListFirstRunFragment extends VehicleListFragment implements VehiclesAdapter.IOnItemClickListener, SnackBar.OnVisibilityChangeListener {

    private static final String MESSAGE_PARAM_NAME = "message";
    /**
     * Non-null while a SnackBar is shown; onHide clears it so a later click can show a new one.
     */
    private SnackBar.Builder mBuilder;

    public VehicleListFirstRunFragment() {
        super();
    }

    public static VehicleListFirstRunFragment newInstance(String message) {

        Bundle args = new Bundle();
        args.putString(MESSAGE_PARAM_NAME, message);
        VehicleListFirstRunFragment vehicleListFirstRunFragment = new VehicleListFirstRunFragment();
        vehicleListFirstRunFragment.setArguments(args);
        return vehicleListFirstRunFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment as the click listener for the inherited list.
        mItemClickListener = this;

    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.selectVehicle);
        // The spinner is shown on every start, even when offline and no sync starts.
        mLoadingSpinner.setVisibility(View.VISIBLE);
        if(TransUtility.isConnectedToInternet(getActivity())) {
            startSyncService();
        }
    }

    private void startSyncService(){
        // Sync runs only while the adapter is missing or empty, so a filled list is not fetched
        // again on restart or reconnect.
        if(mAdapter == null || mAdapter.getData().size() == 0){
            SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
            builder.getIntent().setClass(getActivity(), SynchService.class);
            builder.setType(SynchService.SynchType.OFFICE_VEHICLES);
            builder.startService();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try {
            VehiclesAdapter adapter = (VehiclesAdapter) mRecyclerView.getAdapter();
            Vehicle vehicle = adapter.getData().get(position);
            // view types 4 and 2 are vehicles not yet synchronized
            int itemViewType = adapter.getItemViewType(position);
            // The SnackBar is only informational; an unsynchronized row that has an id still goes
            // on to be selected below.
            if(itemViewType == 4
                    || itemViewType == 2){
                showNoSyncVehicleClickInfo();
            }
            // A row without a vehicle or id leads to no selection.
            if (vehicle != null && vehicle.getIdVehicle() != null) {
                Constants.getInstance().getCurrnetUser().setDrivenVehicle(vehicle);
                // The timestamp is kept in whole seconds: 12,345 ms becomes 12.
                long dateTimestamp = new Date().getTime()/1000;
                //Add data to DataSynch
                DatabaseManager.getInstance()
                        .getDataSynchDB()
                        .addDataSynch(vehicle.getIdVehicle(), DataSynch.Type.UPDATE, new VehicleChangeObject(vehicle, dateTimestamp), "VehicleChange");
                // The sync response receiver is unregistered here because this activity finishes
                // right after.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchResponseReceiver);
                Intent intent = new Intent(getActivity(), TransMainActivity.class);
                // The sync broadcast goes out before the main activity starts and this one
                // finishes.
                startVehicleUpdateSynchService(getActivity());
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }catch (Exception e){
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void showNoSyncVehicleClickInfo(){
        if(mBuilder == null) {
            mBuilder = new SnackBar.Builder(getActivity());
            mBuilder.withMessage(getResources().getString(R.string.infoNoSyncVehicleClick))
                    .withDuration((short) 5000)
                    .withVisibilityChangeListener(this)
                    .show();
        }
    }

    /**
     * Requests DATASYNC as a broadcast with the SynchReceiver action instead of starting
     * SynchService directly; failures are reported and logged, not rethrown.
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

    @Override
    public void onShow(int stackSize) {
    }

    @Override
    public void onHide(int stackSize) {
        // Lets the next unsynchronized click build a new SnackBar.
        mBuilder = null;
    }

    @Subscribe
    @Override
    public void onEventNetworkStateChanged(EventNetworkStateChanged event) {
        if (event.connected) {
           startSyncService();
        }
    }
}
