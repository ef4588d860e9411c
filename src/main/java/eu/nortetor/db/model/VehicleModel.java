/*
 * Maps a row of the VehicleModels table through ORMLite: an assigned key, a required name, an
 * optional type and a required link to its VehicleMake.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = VehicleModel.dbTableName)
public class VehicleModel {
	public static final String dbTableName = "VehicleModels";

	/**
	 * The key is not generated, so it must be set before the row is created.
	 */
	@DatabaseField(canBeNull = false, id = true)
	int idVehicleModel;

	@DatabaseField(canBeNull = false)
	String name;

	/**
	 * Refers to the VehicleMake by its idVehicleMake column, and only that value is filled on
	 * read.
	 */
	@DatabaseField(canBeNull = false, foreign = true, foreignColumnName = "idVehicleMake")
	VehicleMake vehicleMake;
	
	@DatabaseField
	String type;

	public int getIdVehicleModel() {
		return idVehicleModel;
	}

	public void setIdVehicleModel(int idVehicleModel) {
		this.idVehicleModel = idVehicleModel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public VehicleMake getVehicleMake() {
		return vehicleMake;
	}

	public void setVehicleMake(VehicleMake vehicleMake) {
		this.vehicleMake = vehicleMake;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
