package eu.nortetor.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one vehicle body type.
 */
@DatabaseTable(tableName = DictionaryVehicleBody.tableName)
public class DictionaryVehicleBody extends DictionaryItem {

	public static final String tableName = "DictionaryVehicleBody";
}
