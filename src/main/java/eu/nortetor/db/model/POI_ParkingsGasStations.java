/*
 * Maps one row of the "ParkingsGasStations" table to a read-only object through ORMLite: a point
 * of interest with type, status, name, dates, coordinates, address, creator data, parking size, a
 * set of facility flags and a message. The class has getters only, so ORMLite sets the fields by
 * reflection when it reads a row, and other code can read the values but has no setter to change
 * them. The constants give column names for queries.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = POI_ParkingsGasStations.dbTableName)
public class POI_ParkingsGasStations {
    /**
     * Each constant equals its field's name, which ORMLite uses as the column name because no
     * columnName is set; columnAdress holds "address", the field's spelling.
     */
    public static final String dbTableName = "ParkingsGasStations";
    public static final String columnIdPoi = "idPoi";
    public static final String columnType = "type";
    public static final String columnStatus = "status";
    public static final String columnName = "name";
    public static final String columnCreated = "created";
    public static final String columnLastUpdate = "lastUpdate";
    public static final String columnLon = "lon";
    public static final String columnLat = "lat";
    public static final String columnAdress = "address";
    public static final String columnIdCreator = "idCreator";
    public static final String columnIdCreatorCompany = "idCreatorCompany";
    public static final String columnIdPoiDetail = "idPoiDetail";
    public static final String columnCreatorText = "creatorText";
    public static final String columnCreatorCompanyText = "creatorCompanyText";
    public static final String columnIdPoiParking = "idPoiParking";
    public static final String columnSize = "size";
    public static final String columnHasGasStation = "hasGasStation";
    public static final String columnHasMonitoring = "hasMonitoring";
    public static final String columnHasFence = "hasFence";
    public static final String columnHasSecurity = "hasSecurity";
    public static final String columnHasService = "hasService";
    public static final String columnHasWc = "hasWc";
    public static final String columnHasBathroom = "hasBathroom";
    public static final String columnHasAccommodation = "hasAccommodation";
    public static final String columnHasRestaurant = "hasRestaurant";
    public static final String columnHasStore = "hasStore";
    public static final String columnHasPhone = "hasPhone";
    public static final String columnHasAtm = "hasAtm";
    public static final String columnHasMedic = "hasMedic";
    public static final String columnIdPoicustom = "idPoicustom";
    public static final String columnMessage = "message";

    /**
     * The key comes with the data rather than from the database. A second row with the same idPoi
     * clashes on the primary key.
     */
    @DatabaseField(id = true, canBeNull = false, generatedId = false)
    int idPoi;

    /**
     * A Java int can never be null, so canBeNull=false matters only as the NOT NULL constraint
     * ORMLite adds when it creates the table.
     */
    @DatabaseField(canBeNull = false)
    int type;
    @DatabaseField(canBeNull = false)
    int status;
    @DatabaseField(dataType = DataType.STRING)
    String name;
    /**
     * Saved as text in this pattern, to whole seconds.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date created;
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
    Date lastUpdate;
    /**
     * Coordinates are held as 32-bit floats. Near 52 degrees one float step is 2^-18, about 3.8e-6
     * degrees, which is under half a metre of latitude, so values read back can differ slightly
     * from the source.
     */
    @DatabaseField(dataType = DataType.FLOAT)
    float lon;
    @DatabaseField(dataType = DataType.FLOAT)
    float lat;
    @DatabaseField(dataType = DataType.STRING)
    String address;
    /**
     * Creator and creator-company ids sit beside their text forms in creatorText and
     * creatorCompanyText. A missing id reads as 0, since the fields are primitive ints.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    int idCreator;
    @DatabaseField(dataType = DataType.INTEGER)
    int idCreatorCompany;
    @DatabaseField(dataType = DataType.INTEGER)
    int idPoiDetail;
    @DatabaseField(dataType = DataType.STRING)
    String creatorText;
    @DatabaseField(dataType = DataType.STRING)
    String creatorCompanyText;
    @DatabaseField(dataType = DataType.INTEGER)
    int idPoiParking;
    @DatabaseField(dataType = DataType.INTEGER)
    int size;
    /**
     * Each facility is stored as a plain INTEGER. The getters return that number unchanged, so any
     * reading of it as yes or no happens in the calling code.
     */
    @DatabaseField(dataType = DataType.INTEGER)
    int hasGasStation;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasMonitoring;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasFence;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasSecurity;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasService;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasWc;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasBathroom;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasAccommodation;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasRestaurant;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasStore;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasPhone;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasAtm;
    @DatabaseField(dataType = DataType.INTEGER)
    int hasMedic;
    @DatabaseField(dataType = DataType.INTEGER)
    int idPoicustom;
    @DatabaseField(dataType = DataType.STRING)
    String message;

    /**
     * Each getter name keeps the field's lower-case first letter after "get". Two also differ in
     * spelling from their fields: getadress returns address, and getidPoicutom returns
     * idPoicustom.
     */
    public int getidPoi(){return idPoi; }
    public int gettype() { return type; }
    public int getstatus() { return status; }
    public String getname() { return name; }
    public Date getcreated() { return created; }
    public Date getlastUpdate() { return lastUpdate; }
    public float getlon() {return lon; }
    public float getlat() {return lat; }
    public String getadress() {return address; }
    public int getidCreator() {return idCreator; }
    public int getidCreatorCompany() {return idCreatorCompany; }
    public int getidPoiDetail() {return idPoiDetail; }
    public String getcreatorText(){ return creatorText; }
    public String getcreatorCompanyText() { return creatorCompanyText; }
    public int getidPoiParking() { return idPoiParking; }
    public int getsize() { return size; }
    public int gethasGasStation() { return hasGasStation; }
    public int gethasMonitoring() { return hasMonitoring; }
    public int gethasFence() { return hasFence; }
    public int gethasSecurity() { return hasSecurity; }
    public int gethasService() { return hasService; }
    public int gethasWc() {return hasWc; }
    public int gethasBathroom() { return hasBathroom; }
    public int gethasAccommodation() {return hasAccommodation; }
    public int gethasRestaurant() { return hasRestaurant; }
    public int gethasStore() { return hasStore; }
    public int gethasPhone() { return hasPhone; }
    public int gethasAtm() { return hasAtm; }
    public int gethasMedic() {return hasMedic; }
    public int getidPoicutom() { return idPoicustom; }
    public String getmessage() {return message; }

}
