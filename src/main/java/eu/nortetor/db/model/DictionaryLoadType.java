package eu.nortetor.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one load type.
 */
@DatabaseTable(tableName = DictionaryLoadType.tableName)
public class DictionaryLoadType extends DictionaryItem {

	public static final String tableName = "DictionaryLoadType";
}
