/*
 * Maps one row of the "Settings" table to an object through ORMLite: a required name, a long text
 * value and an optional User it belongs to. The key is generated on insert, and the column
 * constants serve queries that filter by name or user.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Setting.dbTableName)
public class Setting {
	
	public static final String dbTableName = "Settings";
	
	public static final String columnIdSettings = "idSettings";
	public static final String columnname = "name";
	public static final String columnValue = "value";
	public static final String columnUser = "idUser";

    @DatabaseField(canBeNull = false, generatedId = true)
	int idSettings;

	/**
	 * The explicit columnName keeps the column "idUser" instead of ORMLite's default "user_id".
	 * canBeNull allows a setting with no user. Only the user's idUser is filled on load, because
	 * this field does not set foreignAutoRefresh.
	 */
	@DatabaseField(canBeNull = true, columnName = "idUser" ,foreign = true, foreignColumnName = "idUser")
	User user;

	/**
	 * Declared NOT NULL, so creating a setting without a name fails in the database.
	 */
	@DatabaseField(canBeNull = false)
	String name;

    /**
     * LONG_STRING maps to a long text column rather than the width-limited VARCHAR that a plain
     * STRING uses.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
	String value;

	public int getIdSettings() {
		return idSettings;
	}

	public void setIdSettings(int idSettings) {
		this.idSettings = idSettings;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
