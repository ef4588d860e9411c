/*
 * Maps the "OrderLoadType" link table, where each row ties one Order to one DictionaryLoadType
 * entry. Order.loadTypes gathers these rows through their "order" field. Both references
 * auto-refresh, so reading a row also loads the load type entry and the order it belongs to.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = OrderLoadType.tableName)
public class OrderLoadType {

	public static final String tableName = "OrderLoadType";
	public static final String columnId = "id";
	/**
	 * These constants serve as the columnName values below, so they fix the column names in the
	 * table.
	 */
	public static final String columnIdDictionaryLoadTypes = "idDictionaryLoadTypes";
	public static final String columnIdOrder = "idOrder";

    @DatabaseField(canBeNull = false, generatedId = true)
	int id;

    /**
     * Auto-refresh fills the whole DictionaryLoadType with one extra query per row.
     */
    @DatabaseField(columnName = columnIdDictionaryLoadTypes, foreign = true, foreignAutoRefresh = true)
	DictionaryLoadType dictionaryLoadType;

    @DatabaseField(columnName = columnIdOrder, foreign = true, foreignAutoRefresh = true)
	Order order;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public DictionaryLoadType getDictionaryLoadType() {
		return dictionaryLoadType;
	}
	
	public void setDictionaryLoadType(DictionaryLoadType dictionaryLoadType) {
		this.dictionaryLoadType = dictionaryLoadType;
	}

}
