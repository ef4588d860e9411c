package eu.nortetor.db.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of one ADR class (dangerous goods).
 */
@DatabaseTable(tableName = DictionaryAdrs.tableName)
public class DictionaryAdrs extends DictionaryItem {

	public static final String tableName = "DictionaryAdrs";
}
