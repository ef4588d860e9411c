/*
 * Runs the supplied ILoadData query off the main thread and groups the vehicles into sections for
 * VehiclesAdapter. createData puts the current user's driven vehicle, when it appears in the list,
 * into a section at the next key and every other vehicle into an others section appended last.
 * releaseResources clears the sections of a result.
 */
package eu.nortetor.profile.vehicles;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;

import eu.nortetor.R;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.AbstractAsyncLoader;
import eu.nortetor.profile.ListSection;
import eu.nortetor.server.Constants;

import java.util.List;

public class VehiclesLoader extends AbstractAsyncLoader<SparseArray<ListSection<Vehicle>>> {

    /**
     * Id that VehicleListFragment uses with the activity's loader manager when saved state gives
     * no other id.
     */
    public static final int LOADER_ID = 151127;
    Context mContext;
    private ILoadData mLoadData;

    public VehiclesLoader(Context context, ILoadData loadData) {
        super(context);

        mContext = context;
        mLoadData = loadData;



    }


    protected  interface ILoadData{

        public List<Vehicle> loadData();

    }

    @Override
    public SparseArray<ListSection<Vehicle>> loadInBackground() {
        // A missing ILoadData and a null list from it both end as an empty SparseArray.
        List<Vehicle> vehicleList = null;

        if (mLoadData != null) {
            vehicleList = mLoadData.loadData();
        }

        return createData(vehicleList);
    }

    @SuppressLint("DefaultLocale")
    private SparseArray<ListSection<Vehicle>> createData(List<Vehicle> list) {
        SparseArray<ListSection<Vehicle>> groups = null;
        groups = new SparseArray<>();
        int groupsCount = 0;

        if (list != null) {

            ListSection<Vehicle> otherVehicles = new ListSection<>(mContext.getResources().getString(R.string.vehicleOtherVehicles).toUpperCase());

            // Without a current user no vehicle is grouped, so the result stays empty.
            if (Constants.getInstance().getCurrnetUser() != null) {

                for (Vehicle v : list) {

                    // Matches by local id and adds the user's driven-vehicle object, not the list
                    // element. Each match appends a new section at the next key. Example: [A, B,
                    // C] with B driven gives key 0 holding [B] and key 1 holding [A, C]; with no
                    // driven vehicle the result is key 0 holding [A, B, C].
                    if (Constants.getInstance().getCurrnetUser().getDrivenVehicle() != null && v.getIdVehicleLocal() == Constants.getInstance().getCurrnetUser().getDrivenVehicle().getIdVehicleLocal()) {

                        ListSection<Vehicle> group = new ListSection<>(mContext.getResources().getString(R.string.profileVehicleDataHeader));
                        group.getChildren().add(Constants.getInstance().getCurrnetUser().getDrivenVehicle());
                        groups.append(groupsCount++, group);

                    } else {

                        otherVehicles.getChildren().add(v);

                    }
                }
            }

            // An empty others section is not appended, so every section this method returns holds
            // at least one vehicle.
            if (otherVehicles.getChildren().size() > 0)
                groups.append(groupsCount, otherVehicles);
        }
        return groups;
    }

    @Override
    protected void releaseResources(SparseArray<ListSection<Vehicle>> result) {
        if (result != null) {
            result.clear();
        }
    }

}
