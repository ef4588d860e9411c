/*
 * Shows the current user's office vehicles in a RecyclerView, reloads them through a
 * VehiclesLoader and reacts to sync broadcasts. onCreate builds the sync receiver and the database
 * query that the loader runs. onCreateView inflates the list, spinner, empty-state view and add
 * button, and onActivityCreated attaches the adapter and starts a load. onLoadFinished hands the
 * loader's sections to VehiclesAdapter, while onResponse either patches one vehicle's server id in
 * place or reloads. The receiver is registered only between onStart and onStop, and the loader is
 * destroyed together with the view.
 */
package eu.nortetor.profile.vehicles;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.TransButton;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.model.User;
import eu.nortetor.profile.ListSection;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.util.List;

public class VehicleListFragment extends TransFragment implements ISyncResponse, View.OnClickListener, LoaderManager.LoaderCallbacks<SparseArray<ListSection<Vehicle>>> {

    /**
     * Key that restartLoader reads from the saved-state bundle to choose the loader id; when the
     * key is absent, VehiclesLoader.LOADER_ID is used.
     */
    private static final String LOADER_ID_PARAM = "id";
    protected View rootView;

    protected RecyclerView mRecyclerView;
    protected VehiclesAdapter mAdapter;
    protected View mNoVehicle;
    protected View mLoadingSpinner;
    protected VehiclesAdapter.IOnItemClickListener mItemClickListener;
    /**
     * While true, onLoadFinished fills the adapter but leaves the spinner up and the list hidden;
     * onResponse sets it to false before it touches the data, as does the setter.
     */
    protected boolean mIsFirstRun;

    protected TransButton mAddVehicleButton;
    public void setmIsFirstRun(boolean mIsFirstRun) {
        this.mIsFirstRun = mIsFirstRun;
    }

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Data source handed to every VehiclesLoader that onCreateLoader builds.
     */
    VehiclesLoader.ILoadData mLoadAllData;

    protected SynchResponseReceiver synchResponseReceiver ;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter survives view recreation unless onLoaderReset cleared it. The click listener
        // is applied only here, so setOnItemClickListener must be called before this point to
        // reach the adapter.
        if(mAdapter == null)
            mAdapter = new VehiclesAdapter(mContext, null);
        if(mItemClickListener != null)
            mAdapter.setOnItemClickListener(mItemClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // The load starts after the adapter is attached, so onLoadFinished always has an adapter
        // to fill.
        restartLoader(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        synchResponseReceiver = new SynchResponseReceiver(this);

        // Reads the vehicles of the current user's office from the local database; this runs on
        // the loader's background thread.
        mLoadAllData = new VehiclesLoader.ILoadData() {
            @Override
            public List<Vehicle> loadData() {
                List<Vehicle> vh = null;
                try {
                    User us = Constants.getInstance().getCurrnetUser();
                    if(us != null){
                        vh = DatabaseManager.getInstance().getDBVehicles().getOfficeVehicles(us.getTransUser().getOffice());
                    }
                }catch (Exception ex){
                    Crashlytics.logException(ex);
                    TransLogger.getLogger().e(ex);
                }

                // Null when there is no current user or the query threw (the exception is logged);
                // VehiclesLoader then produces an empty SparseArray.
                return vh;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_vehicles, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.vehiclesList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(mContext, 1));
        mLoadingSpinner = rootView.findViewById(R.id.loadingSpinner);
        mNoVehicle = rootView.findViewById(R.id.noVehicles);
        mAddVehicleButton = (TransButton)rootView.findViewById(R.id.btVehicleListAddVehicle);
        mAddVehicleButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        super.setTitle(R.string.selectVehicle);
        // The action string must match the one the sync broadcasts use. The paired unregister in
        // onStop means responses only arrive while the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(synchResponseReceiver , new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));

        // onActivityCreated has already run, so the adapter is null here only after onLoaderReset.
        // On first run the spinner stays up whatever the adapter holds.
        if(mIsFirstRun){
            mLoadingSpinner.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoVehicle.setVisibility(View.GONE);

        }else{
            checkIfNoVehiclesFound();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchResponseReceiver);
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Destroying the loader after it has delivered data makes LoaderManager call
        // onLoaderReset, which clears mAdapter; the next onActivityCreated then builds a fresh
        // adapter and loader.
        getActivity().getSupportLoaderManager().destroyLoader(VehiclesLoader.LOADER_ID);
    }
    /**
     * Counts vehicles, not sections. With at least one vehicle it hides the spinner and shows the
     * list, otherwise it shows the no-vehicles view. It returns early before the view exists or
     * after onLoaderReset.
     */
    protected void checkIfNoVehiclesFound() {

        if(mRecyclerView == null || mAdapter == null)
            return;

        if(mAdapter.getData().size() > 0 ){
            mLoadingSpinner.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }else {
            mNoVehicle.setVisibility(View.VISIBLE);
            mLoadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the listener; onActivityCreated passes it to the adapter.
     */
    public void setOnItemClickListener(VehiclesAdapter.IOnItemClickListener listener){
        mItemClickListener = listener;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()){
            case R.id.btVehicleListAddVehicle:
                VehicleAddFragment vf = new VehicleAddFragment();

                mActivityController.switchContent(vf);
                break;
        }

    }

    @Override
    public Loader<SparseArray<ListSection<Vehicle>>> onCreateLoader(int id, Bundle args) {
        // The id and args are not used; each loader wraps the same mLoadAllData query.
        return new VehiclesLoader(getActivity(), mLoadAllData);
    }

    @Override
    public void onLoadFinished(Loader<SparseArray<ListSection<Vehicle>>> loader, SparseArray<ListSection<Vehicle>> data) {

        // Results from any other loader id that reach these callbacks are ignored.
        if(loader.getId() == VehiclesLoader.LOADER_ID){
            mAdapter.swapData(data);
            mAdapter.notifyDataSetChanged();
            if(!mIsFirstRun){
                mLoadingSpinner.setVisibility(View.GONE);

                // data.size() counts sections, not vehicles: a driven vehicle plus two others
                // gives 2, and no vehicles gives 0, which shows the no-vehicles view.
                if(data.size() > 0 ) {
                    mNoVehicle.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }else{
                    mRecyclerView.setVisibility(View.GONE);
                    mNoVehicle.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    @Override
    public void onLoaderReset(Loader<SparseArray<ListSection<Vehicle>>> loader) {
        // With the adapter null, checkIfNoVehiclesFound and the VEHICLE_UPDATE branch of
        // onResponse do nothing until onActivityCreated builds a new adapter.
        mAdapter = null;
        if(mLoadingSpinner != null){
            mLoadingSpinner.setVisibility(View.GONE);
        }
    }

    private void restartLoader( Bundle bundle ){

        if(getActivity()  != null ) {

            int loaderName = VehiclesLoader.LOADER_ID;

            // Saved state may carry a different loader id under LOADER_ID_PARAM.
            if (bundle != null)
                loaderName = bundle.getInt(LOADER_ID_PARAM, loaderName);

            final Loader loader = getActivity().getSupportLoaderManager().getLoader(loaderName);

            // An existing loader is reused and forced to reload. Otherwise initLoader registers
            // this fragment's callbacks, and forceLoad then starts the first load.
            if (loader != null)
                loader.forceLoad();
            else {
                getActivity().getSupportLoaderManager().initLoader(loaderName, bundle, this);
                getActivity().getSupportLoaderManager().getLoader(loaderName).forceLoad();
            }
            // The spinner stays up until onLoadFinished (when not on first run) or
            // checkIfNoVehiclesFound replaces it.
            mLoadingSpinner.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            mNoVehicle.setVisibility(View.GONE);
        }
    }

    @Override
    public synchronized void onResponse(final SynchService.SynchType type, Bundle data) {

        TransLogger.getLogger().d("VehicleDialog - onResponse: "+type);

        if(type == SynchService.SynchType.VEHICLE_UPDATE ) {

            mIsFirstRun = false;
            if (mAdapter != null) {
                // Bundle.getInt returns 0 for a missing key, so a bundle without either id fails
                // the > 0 checks and is ignored.
                if(data != null
                        &&
                        data.getInt("idVehicleLocal") > 0
                        &&
                        data.getInt("idVehicle") > 0)
                {

                    // Only the first vehicle with the matching local id gets the server id. After
                    // the notify, getItemViewType reads a nonzero id, so the row switches from its
                    // waiting-for-sync layout to the normal one.
                    for (Vehicle v : mAdapter.getData()) {

                        if (v.getIdVehicleLocal() == data.getInt("idVehicleLocal")) {
                            v.setIdVehicle(data.getInt("idVehicle"));
                            break;
                        }
                    }

                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }


        }else if (type == SynchService.SynchType.OFFICE_VEHICLES || type == SynchService.SynchType.VEHICLE_DELETE){

            // Cleared before reloading so that this load's onLoadFinished updates the spinner and
            // the empty-state view.
            mIsFirstRun = false;
            restartLoader(null);
        }
    }

}
