/*
 * Maps the "OrderRequirements" link table, where each row ties one Order to one
 * DictionaryRequirement entry. Order.requirements gathers these rows through the "order" field.
 * Both references auto-refresh, so loading a row also loads the requirement entry and the order.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 *  Tabela powiązująca wymagania określone dla zlecenia
 */
@DatabaseTable(tableName = OrderRequirements.tableName)
public class OrderRequirements {

	public static final String tableName = "OrderRequirements";
	public static final String columnId = "id";
	/**
	 * These two constants serve as columnName values below. No field here uses columnLabel.
	 */
	public static final String columnIdDictionaryRequirement = "idDictionaryRequirement";
	public static final String columnIdOrder = "idOrder";
	public static final String columnLabel = "label";

	@DatabaseField(canBeNull = false, generatedId = true)
	int id;

    /**
     * Auto-refresh runs one extra query per row to fill the requirement entry.
     */
    @DatabaseField(columnName = columnIdDictionaryRequirement, foreign = true, foreignAutoRefresh = true)
	DictionaryRequirement dictionaryRequirement;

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

	public DictionaryRequirement getDictionaryRequirement() {
		return dictionaryRequirement;
	}

	/**
	 * This overload shares the name setOrder but sets the requirement, not the order. The static
	 * type of the argument decides which of the two overloads runs.
	 */
	public void setOrder(DictionaryRequirement dictionaryRequirement) {
		this.dictionaryRequirement = dictionaryRequirement;
	}

}
