/*
 * Maps a row of the Vehicles table through ORMLite, with a locally generated key, an optional
 * second identifier idVehicle, the owning office, plate, capacity and body type. getName and
 * getDescription build display text: the name falls back to the plate, and the description joins
 * plate, body label and capacity in tonnes with " / ".
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Vehicle.dbTableName)
public class Vehicle {
	public static final String dbTableName = "Vehicles";
	public static final String changeVehicleTableName = "VehicleChange";
	public static final String columnId = "idVehicleLocal";
	public static final String columnIdVehicle = "idVehicle";
	public static final String columnName = "name";
	public static final String columnCapacity = "capacity";
	public static final String columnRegistrationPlate = "registrationPlate";
	public static final String columnType = "type";
	public static final String columnBodyType = "idBodyType";
	public static final String columnPicture = "idPicture";
	public static final String columnDateUpdate = "dateUpdate";
	public static final String columnDateCreate = "dateCreate";
	public static final String columnModel = "model";
	public static final String columnOffice = "idOffice";

	/**
	 * Generated locally on create; User.drivenVehicle points at this column.
	 */
	@DatabaseField(columnName = columnId, generatedId = true, canBeNull = false)
	int idVehicleLocal;

	/**
	 * Nullable, so a row can exist without this identifier, while the values that are set go into
	 * a unique index.
	 */
	@DatabaseField(columnName = columnIdVehicle, uniqueIndex = true, canBeNull = true)
	Integer idVehicle;
	
	@DatabaseField(columnName = columnName, dataType = DataType.STRING, width = 45)
	String name;
	
	/**
	 * Auto-refresh is off, so reading a Vehicle fills only the Office id.
	 */
	@DatabaseField(columnName = columnOffice, canBeNull = false, foreign = true)
	Office office;

	/**
	 * Must be set: getDescription starts its builder from this value, and new StringBuilder with a
	 * null String throws NullPointerException.
	 */
	@DatabaseField(columnName = columnRegistrationPlate, canBeNull = false, dataType = DataType.STRING, width = 10)
	String registrationPlate;

	@DatabaseField(columnName = columnType)
	String type;

	@DatabaseField(columnName = columnPicture, canBeNull = true, foreign = true, foreignAutoRefresh = true)
	Picture picture;

	@DatabaseField(columnName = columnCapacity)
	float capacity; // tonnage
	
	@DatabaseField(columnName = columnDateUpdate, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date dateUpdate;

	@DatabaseField(columnName = columnDateCreate, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date dateCreate;

	@DatabaseField(columnName = columnModel)
	String model;

	/**
	 * Not auto-refreshed, so after a read bodyType may hold only its id.
	 */
	@DatabaseField(columnName = columnBodyType, foreign = true)
	DictionaryVehicleBody bodyType;

	public int getIdVehicleLocal() {
		return idVehicleLocal;
	}
	
	public void setIdVehicleLocal(int idVehicleLocal){
		this.idVehicleLocal = idVehicleLocal;
	}

	public Integer getIdVehicle() {
		return idVehicle;
	}

	public void setIdVehicle(Integer idVehicle) {
		this.idVehicle = idVehicle;
	}

	public Office getOffice() {
		return office;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public String getRegistrationPlate() {
		return registrationPlate;
	}

	public void setRegistrationPlate(String registrationPlate) {
		this.registrationPlate = registrationPlate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public float getCapacity() {
		return capacity;
	}

	public void setCapacity(float capacity) {
		this.capacity = capacity;
	}

	public Date getDateUpdate() {
		return dateUpdate;
	}

	public void setDateUpdate(Date dateUpdate) {
		this.dateUpdate = dateUpdate;
	}

	public Date getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(Date dateCreate) {
		this.dateCreate = dateCreate;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public DictionaryVehicleBody getBodyType() {
		return bodyType;
	}

	public void setBodyType(DictionaryVehicleBody bodyType) {
		this.bodyType = bodyType;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		// Returns the plate when name is null or empty, e.g. name "" with plate "1AB2345" gives
		// "1AB2345".
		return name != null && name.length() > 0 ? name : registrationPlate;
	}
	
	public String getDescription(){
		String separator = " / ";
		StringBuilder result = new StringBuilder(this.registrationPlate);
		
		if (this.bodyType != null && this.bodyType.getLabel() != null){
			result.append(separator + this.bodyType.getLabel());	
		}
		// A capacity of 0 or below leaves out the tonnage segment entirely.
		if (capacity > 0){
			// Whole values print without a decimal part: 12.0 becomes "12t", while 7.5 stays
			// "7.5t". With plate "1AB2345" and label "Box" the result is "1AB2345 / Box / 7.5t",
			// or "1AB2345 / 7.5t" when the label is missing.
			float decial = capacity % 1;
			if (decial > 0){
				result.append(separator + String.valueOf(capacity));	
			} else {
				result.append(separator + String.valueOf(Math.round(capacity)));	
			}
			result.append("t");
		}
		return result.toString();
	}
}
