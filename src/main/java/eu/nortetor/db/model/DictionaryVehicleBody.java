package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one vehicle body type, in the device language. The id is the server's, so repeated
 * downloads overwrite the labels.
 */
@DatabaseTable(tableName = DictionaryVehicleBody.tableName)
public class DictionaryVehicleBody {

	public static final String tableName = "DictionaryVehicleBody";

	@DatabaseField(canBeNull = false, id = true)
	int id;

	@DatabaseField
	String label;

	public int getId() {
		return id;
	}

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
