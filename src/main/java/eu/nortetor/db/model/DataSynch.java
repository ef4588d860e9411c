package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One queued change waiting to be sent to the server: the JSON body, the table it belongs to, the
 * id of its row and the kind of change. A row that depends on another one points at it through the
 * "idDataSynch" column and is sent only after it.
 */
@DatabaseTable(tableName = DataSynch.dbTableName)
public class DataSynch {
	public static final String dbTableName = "DataSynch";

	public enum Type {
		INSERT, UPDATE, DELETE, GET
	}

	@DatabaseField(generatedId = true, canBeNull = false)
	int id;

	@DatabaseField(columnName = "idDataSynch", canBeNull = true, foreign = true)
	DataSynch dependentData;

	@DatabaseField(columnName = "idUser", foreign = true, foreignAutoRefresh = true)
	User user;

	@DatabaseField(dataType = DataType.LONG_STRING)
	String data;

	@DatabaseField
	String tableName;

	/** Stored by name, e.g. "GET". */
	@DatabaseField(dataType = DataType.ENUM_STRING)
	Type type;

	@DatabaseField
	int rowId;

	@DatabaseField
	Date date;

	public int getId() {
		return id;
	}

	public void setDependentData(DataSynch dependentData) {
		this.dependentData = dependentData;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
