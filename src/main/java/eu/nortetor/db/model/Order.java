/*
 * Maps one row of the "Order" table to an object through ORMLite. Its scalar fields hold the
 * status, number, note and three timestamps. Cargo, OrderBodies, OrderAdrs, OrderRequirements,
 * Task and OrderLoadType rows each point back to an order through a field named "order", and
 * ORMLite gathers them into the collections here when the order is read. The two TransUser
 * references are stored as foreign keys to idTransUser.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.Date;

/*
 * Tabela przechowująca informacje o zleceniu.
 * W zleceniu można przypisać również osobę kontaktową oraz uprawnioną do wykonania zlecenia
 */
@DatabaseTable(tableName = Order.tableName)
public class Order {
	
	public static final String tableName = "Order";
	
	/**
	 * Names for queries elsewhere. The collection entries such as cargo, bodies, adrs,
	 * requirements, tasks and load_types name no column in this table, because ORMLite keeps a
	 * foreign collection's rows in the child table.
	 */
	public static final String columnIdOrder = "idOrder";
	public static final String columnStatus = "status";
	public static final String columnNumber = "number";
	public static final String columnCreatedDate = "createdDate";
	public static final String columnUpdateDate = "updateDate";
	public static final String columnReceivedOnMobile = "received_on_mobile";
	public static final String columnAdrs = "adrs";
	public static final String columnNote = "note";
	public static final String columnCargoes = "cargo";
	public static final String columnBodies = "bodies";
	public static final String columnRequirements = "requirements";
	public static final String columnTasks = "tasks";
	public static final String columnExecutePerson = "executePerson";
	public static final String columnContactPerson = "contactPerson";
	public static final String columnLoadTypes = "load_types";


    /**
     * This is a plain key rather than a generated one, so the value must be set before the row is
     * created, and two orders with the same value clash on the primary key.
     */
    @DatabaseField(canBeNull = false, id = true)
	int idOrder;

    @DatabaseField(dataType = DataType.STRING)
	String status;

    @DatabaseField(dataType = DataType.STRING)
	String number;

    /**
     * All three dates are saved as text in this pattern, to whole seconds.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date createdDate;

    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date updateDate;

    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date receivedOnMobile;

    @DatabaseField
	String note;

    /**
     * Because the collection is eager, reading an order also queries the child table for rows
     * whose "order" column holds this id. foreignFieldName must equal the field name in the child
     * class, which is "order" in OrderAdrs, OrderBodies, OrderLoadType and OrderRequirements.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<Cargo> cargoes;

    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<OrderBodies> bodies;

    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<OrderAdrs> adrs;

    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<OrderRequirements> requirements;

    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<Task> tasks;

	/**
	 * The column holds the user's idTransUser value. The field does not set foreignAutoRefresh, so
	 * a loaded TransUser has only that id filled in until it is refreshed.
	 */
	@DatabaseField(canBeNull = true, foreign = true, foreignColumnName = "idTransUser")
	TransUser contactPerson;

	@DatabaseField(canBeNull = true, foreign = true, foreignColumnName = "idTransUser")
	TransUser executePerson;

    @ForeignCollectionField(eager = true, foreignFieldName = "order")
    Collection<OrderLoadType> loadTypes;

	public int getIdOrder() {
		return idOrder;
	}

	public void setIdOrder(int idOrder) {
		this.idOrder = idOrder;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Date getReceivedOnMobile() {
		return receivedOnMobile;
	}

	public void setReceivedOnMobile(Date receivedOnMobile) {
		this.receivedOnMobile = receivedOnMobile;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * An order built with new and not read from the database has null collections until a setter
	 * is called.
	 */
	public Collection<Cargo> getCargoes() {
		return cargoes;
	}

	public void setCargoes(Collection<Cargo> cargoes) {
		this.cargoes = cargoes;
	}

	public Collection<OrderBodies> getBodies() {
		return bodies;
	}

	public void setBodies(Collection<OrderBodies> bodies) {
		this.bodies = bodies;
	}

	public Collection<OrderAdrs> getAdrs() {
		return adrs;
	}

	public void setAdrs(Collection<OrderAdrs> adrs) {
		this.adrs = adrs;
	}
	
	public Collection<OrderRequirements> getRequirements() {
		return requirements;
	}

	public void setRequirements(Collection<OrderRequirements> requirements) {
		this.requirements = requirements;
	}

	public Collection<Task> getTasks() {
		return tasks;
	}

	public void setTasks(Collection<Task> tasks) {
		this.tasks = tasks;
	}

	public TransUser getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(TransUser contactPerson) {
		this.contactPerson = contactPerson;
	}

	public TransUser getExecutePerson() {
		return executePerson;
	}

	public void setExecutePerson(TransUser executePerson) {
		this.executePerson = executePerson;
	}

	public Collection<OrderLoadType> getLoadTypes() {
		return loadTypes;
	}

	public void setLoadTypes(Collection<OrderLoadType> loadTypes) {
		this.loadTypes = loadTypes;
	}
}
