/*
 * Pairs a vehicle id with a timestamp; VehicleListFirstRunFragment queues one as the payload of a
 * "VehicleChange" sync record, passing seconds.
 */
package eu.nortetor.profile.vehicles;

import eu.nortetor.db.model.Vehicle;

import java.text.ParseException;

public class VehicleChangeObject {

    public static final String VEHICLE_ID = "idVehicle";
    public static final String DATE = "date";

    protected int mIdVehicle;
    protected long mDate;

    public VehicleChangeObject(int newVehicleId, long dateTimestamp){
        mIdVehicle = newVehicleId;
        mDate = dateTimestamp;
    }

    /**
     * A null vehicle raises ParseException rather than producing an object without an id.
     */
    public VehicleChangeObject(Vehicle newVehicle, long dateTimestamp) throws ParseException {
        if(newVehicle != null){
            mIdVehicle = newVehicle.getIdVehicle();
            mDate = dateTimestamp;
        }else
        throw new ParseException("Vehicle is null", 27);
    }

    public long getDate() {
        return mDate;
    }

    public int getIdVehicle() {
        return mIdVehicle;
    }
}
