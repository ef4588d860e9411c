package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One load of an order. The id is the server's, so it must be set before create.
 */
@DatabaseTable(tableName = Cargo.tableName)
public class Cargo {

	public static final String tableName = "Cargo";
	public static final String columnIdDictionaryPackage = "idDictionaryPackage";
	public static final String columnIdOrder = "idOrder";

	@DatabaseField(canBeNull = false, id = true)
	int idCargo;

	@DatabaseField
	int idService;

	@DatabaseField
	String name;

	@DatabaseField
	String description;

	@DatabaseField
	Float height;

	@DatabaseField
	Float width;

	@DatabaseField
	Float length;

	@DatabaseField
	Float capacity;

	@DatabaseField
	Float weight;

	@DatabaseField
	Float amount;

	@DatabaseField(columnName = columnIdDictionaryPackage, foreign = true, foreignAutoRefresh = true)
	DictionaryPackage dictionaryPackage;

	/**
	 * Order's cargoes collection finds this row through the field name "order", so keep that name.
	 */
	@DatabaseField(columnName = columnIdOrder, foreign = true, foreignAutoRefresh = true)
	Order order;

	public void setIdCargo(int idCargo) {
		this.idCargo = idCargo;
	}

	public void setIdService(int idService) {
		this.idService = idService;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public Float getLength() {
		return length;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public Float getCapacity() {
		return capacity;
	}

	public void setCapacity(float capacity) {
		this.capacity = capacity;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public Float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public void setDictionaryPackage(DictionaryPackage dictionaryPackage) {
		this.dictionaryPackage = dictionaryPackage;
	}

	public void setOrder(Order order) {
		this.order = order;
	}
}
