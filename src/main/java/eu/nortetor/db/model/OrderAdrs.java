/*
 * Maps the "OrderAdrs" link table, where each row ties one Order to one DictionaryAdrs entry.
 * Order.adrs gathers these rows through their "order" field. Because both references auto-refresh,
 * reading a link row also loads the full dictionary entry and order.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 *  Tabela powiązuje w przypisaniu ADR do zlecenia
 */
@DatabaseTable(tableName = OrderAdrs.tableName)
public class OrderAdrs {

	public static final String tableName = "OrderAdrs";
	/**
	 * Unlike the unannotated defaults, these constants are passed as columnName below, so they are
	 * the real column names in this table.
	 */
	public static final String columnId = "id";
	public static final String columnIdDictionaryAdrs = "idDictionaryAdrs";
	public static final String columnIdOrder = "idOrder";

    @DatabaseField(canBeNull = false, generatedId = true)
	int id;

    /**
     * With foreignAutoRefresh, ORMLite runs an extra query per loaded row to fill the whole
     * DictionaryAdrs instead of just its id.
     */
    @DatabaseField(columnName = columnIdDictionaryAdrs, foreign = true, foreignAutoRefresh = true)
	DictionaryAdrs dictionaryAdrs;

    @DatabaseField(columnName = columnIdOrder, foreign = true, foreignAutoRefresh = true)
	Order order;

	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public DictionaryAdrs getDictionaryAdrs() {
		return dictionaryAdrs;
	}


	public void setDictionaryAdrs(DictionaryAdrs dictionaryAdrs) {
		this.dictionaryAdrs = dictionaryAdrs;
	}
	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
	
}
