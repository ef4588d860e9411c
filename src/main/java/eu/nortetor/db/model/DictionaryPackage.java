package eu.nortetor.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one package type.
 */
@DatabaseTable(tableName = DictionaryPackage.tableName)
public class DictionaryPackage extends DictionaryItem {

	public static final String tableName = "DictionaryPackage";
}
