package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Vehicle make that VehicleModel points to by idVehicleMake. The id is assigned by the caller.
 */
@DatabaseTable(tableName = VehicleMake.dbTableName)
public class VehicleMake {
	public static final String dbTableName = "VehicleMakes";

	@DatabaseField(canBeNull = false, id = true)
	int idVehicleMake;
}
