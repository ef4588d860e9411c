/*
 * Maps one row of the "Maps" table to an object through ORMLite, holding a map's name, size, a
 * download id, a zip file path and a map path. Several helpers split the dotted name into parts:
 * with "poland.pl.map", getShortName gives "poland", getNameWithCountry gives "poland.pl" and
 * getCountryFromName gives "pl".
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@DatabaseTable(tableName = Map.dbTableName)
public class Map {
	
	public static final String dbTableName = "Maps";
	
	/**
	 * Each constant equals its field name, which is the column name because no columnName is set;
	 * downloadId, zipFilePath and mapPath have no constant.
	 */
	public static final String coulumnId = "idMap";
	public static final String coulumnName = "name";
	public static final String coulumnSize = "size";

    @DatabaseField(canBeNull = false, generatedId = true)
	int idMap;

    @DatabaseField
	float size;

	/**
	 * Public and persisted, so it can be set directly or through the setter, and both ways are
	 * saved.
	 */
	@DatabaseField()
	public long downloadId;

    @DatabaseField
	String name;

    @DatabaseField
	String zipFilePath;

    @DatabaseField
	String mapPath;

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public int getIdMap() {
		return idMap;
	}
	public void setIdMap(int idMap) {
		this.idMap = idMap;
	}
	public float getSize() {
		return size;
	}
	public void setSize(float size) {
		this.size = size;
	}
	public String getName() {
		return name;
	}
	
	/**
	 * Turns percent escapes into characters and '+' into spaces. If the UTF-8 charset is reported
	 * as unsupported, it falls back to the raw name.
	 */
	public String getNameUrlDecoded()
	{
		String decodedString = "";
		try {
			decodedString = URLDecoder.decode(this.name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			decodedString = this.name;
			e.printStackTrace();
		}
		
		return decodedString;
	}
	
	public void setName(String fileName) {
		this.name = fileName;
	}

	public String getZipFilePath() {
		return this.zipFilePath;
	}

	public void setZipFilePath(String zipFilePath) {
		this.zipFilePath = zipFilePath;
	}


	public String getMapPath() {
		return mapPath;
	}

	public void setMapPath(String mapPath) {
		this.mapPath = mapPath;
	}
	
	/**
	 * Returns the text before the first dot. If there is no dot (index -1) or the name starts with
	 * a dot (index 0), it returns the whole name, e.g. ".hidden" stays ".hidden".
	 */
	public String getShortName()
	{
		return name.indexOf(".") <= 0 ? this.name : this.name.substring(0,this.name.indexOf("."));
	}
	
	
	/**
	 * The check uses the first dot but the cut uses the last, so with a single dot "poland.map"
	 * gives "poland", and with two dots "poland.pl.map" gives "poland.pl".
	 */
	public String getNameWithCountry() {
		return name.indexOf(".") <= 0 ? this.name : this.name.substring(0,this.name.lastIndexOf("."));
	}

	/**
	 * The country is the text between the first and the last dot. Without two dots it is empty.
	 */
	public String getCountryFromName() {
		// A name with a leading dot also yields empty, e.g. ".pl.map", and several middle dots
		// stay together, e.g. "a.b.c.map" gives "b.c".
		return name.indexOf(".") <= 0 || name.indexOf(".") == name.lastIndexOf(".") ? "" : this.name.substring(this.name.indexOf(".") + 1,this.name.lastIndexOf("."));
	}
}
