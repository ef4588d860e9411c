package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one ADR class (dangerous goods), in the device language. The id is the
 * server's, so repeated downloads overwrite the labels.
 */
@DatabaseTable(tableName = DictionaryAdrs.tableName)
public class DictionaryAdrs {

	public static final String tableName = "DictionaryAdrs";

	@DatabaseField(canBeNull = false, id = true)
	int id;

	@DatabaseField
	String label;

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
