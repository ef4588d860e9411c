/*
 * Static helpers that delete a vehicle from the local database and check whether an id matches the
 * vehicle the current user drives. deleteVehicle uses the check to clear that selection first.
 */
package eu.nortetor.profile.vehicles;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.server.Constants;

public class VehicleTools {

    /**
     * Both branches delete by the same id. The selected branch first sets the user's driven
     * vehicle to null, so the user no longer refers to the deleted vehicle.
     */
    public static void deleteVehicle(final int vehicleToDelete) {

        if(isVehicleSelectedByCurrentUser(vehicleToDelete)){

            Constants.getInstance().getCurrnetUser().setDrivenVehicle(null);
            DatabaseManager.getInstance().getDBVehicles().deleteByIdVehicle(vehicleToDelete);
        }else{

            android.util.Log.d("VehicleTools - deleteVehicle", " Vehicle IS NOT SelectedByCurrentUser: vehicle to delete:"+vehicleToDelete);
            DatabaseManager.getInstance().getDBVehicles().deleteByIdVehicle(vehicleToDelete);

        }

    }

    /**
     * Compares the argument with the driven vehicle's getIdVehicle and returns false when there is
     * no current user or no driven vehicle. Example: driven id 42 with argument 42 gives true, and
     * argument 7 gives false.
     */
    public static Boolean isVehicleSelectedByCurrentUser(int vehicleToCompare) {

        Boolean result = false;
        if(Constants.getInstance().getCurrnetUser() != null) {

            if (Constants.getInstance().getCurrnetUser().getDrivenVehicle() != null) {

                int idVehicleDriven = Constants.getInstance().getCurrnetUser().getDrivenVehicle().getIdVehicle();
                result = idVehicleDriven == vehicleToCompare;
                android.util.Log.d("VehicleTools - isVehicleSelectedByCurrentUser", "idVehicleDriven: " + idVehicleDriven + " idVehicle:" + vehicleToCompare);

            }
        }else{

            android.util.Log.d("VehicleTools - isVehicleSelectedByCurrentUser", "No current user");

        }
        return result;

    }

}
