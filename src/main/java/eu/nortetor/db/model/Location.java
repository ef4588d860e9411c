/*
 * Maps one row of the "Locations" table to an object through ORMLite annotations, holding a user
 * id, vehicle id, office id, speed, latitude, longitude and creation time. The string constants
 * give the table and column names to code that builds queries, and the accessors read and write
 * the fields that ORMLite fills when it loads a row.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/*
 * Tabela umożliwiający przechowywanie
 * okresowych pozycji dla kierowcy
 */
@DatabaseTable(tableName = Location.dbTableName)
public class Location { 
	
	/**
	 * The table annotation reads this constant, so changing the string renames the table the class
	 * maps to.
	 */
	public static final String dbTableName = "Locations";
	
	/**
	 * No field here sets columnName, so ORMLite names each column after its field; these strings
	 * must stay equal to the field names or queries built from them will name missing columns.
	 */
	public static final String columnId = "idLocation";
	public static final String columnIdUser = "idUser";
	public static final String columnSpeed = "speed";
	public static final String columnIdVehicle = "idVehicle";
	public static final String columnLat = "latitude";
	public static final String columnLon = "longitude";
	public static final String columnCreated = "created";
	public static final String columnIdOffice = "idOffice";
	
	
    /**
     * The database assigns this key when the row is created, and ORMLite writes the new value back
     * into the field.
     */
    @DatabaseField(canBeNull = false, generatedId = true)
	long idLocation;

    @DatabaseField
	int idUser;

    @DatabaseField
	int speed;

    @DatabaseField
	int idVehicle;

    @DatabaseField
	int idOffice;

    @DatabaseField
	double latitude;

    @DatabaseField
	double longitude;

    /**
     * Stored as text in this pattern, so milliseconds are lost on save. Because the pattern is
     * zero-padded from year down to second, sorting the text sorts the times, e.g. "2020-01-02
     * 09:00:00" comes before "2020-01-10 08:00:00".
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss") 
	Date created;

	
	public long getIdLocation() {
		return idLocation;
	}
	public void setIdLocation(long idLocation) {
		this.idLocation = idLocation;
	}
	public int getIdUser() {
		return idUser;
	}
	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public float getIdVehicle() {
		return idVehicle;
	}
	public void setIdVehicle(int idVehicle) {
		this.idVehicle = idVehicle;
	}
	public float getIdOffice() {
		return idOffice;
	}
	public void setIdOffice(int idOffice) {
		this.idOffice = idOffice;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double Latitude) {
		this.latitude = Latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double Longitude) {
		this.longitude = Longitude;
	}
	public void setCreated(java.util.Date created) {
		this.created = created;
	}
	public java.util.Date getCreated() {
		return created;
	}
	
}
