package eu.nortetor.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one order requirement.
 */
@DatabaseTable(tableName = DictionaryRequirement.tableName)
public class DictionaryRequirement extends DictionaryItem {

	public static final String tableName = "DictionaryRequirement";
}
