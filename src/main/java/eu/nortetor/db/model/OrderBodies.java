/*
 * Maps the "OrderBodies" link table, where each row ties one Order to one DictionaryVehicleBody
 * entry. Order.bodies gathers these rows through the "order" field. Both references auto-refresh,
 * so loading a row also loads the vehicle body entry and the order.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * Tabela przechowująca informację o przypisanych nadwoziach
 */
@DatabaseTable(tableName = OrderBodies.tableName)
public class OrderBodies {
	
	public static final String tableName = "OrderBodies";
	/**
	 * Passed as columnName below, so this exact spelling is the stored column name and queries
	 * must use it unchanged.
	 */
	public static final String columnIdDictionaryVheiclesBody = "idDictionaryVheiclesBody";
	public static final String columnIdOrder = "idOrder";

    @DatabaseField(canBeNull = false, generatedId = true)
	int id;

    /**
     * Auto-refresh costs one extra query per row to fill the referenced body entry.
     */
    @DatabaseField(columnName = columnIdDictionaryVheiclesBody, foreign = true, foreignAutoRefresh = true)
	DictionaryVehicleBody dictionaryVehicleBody;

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
	public DictionaryVehicleBody getDictionaryVehicleBody() {
		return dictionaryVehicleBody;
	}
	
	public void setDictionaryVehicleBody(DictionaryVehicleBody dictionaryVehicleBody) {
		this.dictionaryVehicleBody = dictionaryVehicleBody;
	}
	
}
