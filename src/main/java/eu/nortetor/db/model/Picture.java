/*
 * Maps one row of the "Pictures" table to an object through ORMLite. A row holds a local path, a
 * url, a name, a mongoId string, a date and an optional document id. The key is generated on
 * insert, and the date is saved as text to whole seconds.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Picture.dbTableName)
public class Picture {
	
	public static final String dbTableName = "Pictures";
	
	/**
	 * Each constant equals its field's name, which is the stored column name because no columnName
	 * is set.
	 */
	public static final String columnIdPicture = "idPicture";
	public static final String columnPath = "path";
	public static final String columnUrl = "url";
	public static final String columnName = "name";
	public static final String columnMongoId = "mongoId";
	public static final String columnDate = "date";
	public static final String columnIdDocument = "idDocument";




    /**
     * The database assigns this key on create, and ORMLite writes it back into the field.
     */
    @DatabaseField(canBeNull = false, generatedId = true)
	int idPicture;

    @DatabaseField
	String mongoId;

    @DatabaseField
	String path;

    @DatabaseField
	String name;

    @DatabaseField
	String url;

    /**
     * Saved as text in this pattern, so milliseconds are dropped on save.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date date;

    /**
     * A wrapper Integer rather than an int, so a picture can have no document id and store null
     * where a primitive would store 0.
     */
    @DatabaseField
	Integer idDocument;

	
	public int getIdPicture() {
		return idPicture;
	}
	public void setIdPicture(int idPicture) {
		this.idPicture = idPicture;
	}
	public String getMongoId() {
		return mongoId;
	}
	public void setMongoId(String mongoId) {
		this.mongoId = mongoId;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public Integer getIdDocument() {
		return idDocument;
	}
	public void setIdDocument(Integer idDocument) {
		this.idDocument = idDocument;
	}
}
