/*
 * Maps one row of the TransUsers table through ORMLite, holding a person's name, contact data,
 * office and picture links and the office/login number pair. The column-name constants feed the
 * annotations, so other code can query by the same names. getFullName and getTransId build display
 * strings from stored fields, and clone gives a shallow copy.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TransUser.dbTableName)
public class TransUser implements Cloneable {
	public static final String dbTableName = "TransUsers";
	public static final String columnDateUpdate = "dateUpdate";
	public static final String columnId = "idTransUser";
	public static final String columnName = "name";
	public static final String columnSurname = "surname";
	public static final String columnNoOffice = "noOffice";
	public static final String columnNoLogin = "noLogin";
	public static final String columnOffice = "idOffice";
	public static final String columnPhone = "phone";
	public static final String columnEmail = "email";
	public static final String columnPicture = "idPicture";
	public static final String columnIdOrder = "idOrder";

	/**
	 * The key is assigned, not generated, so idTransUser has to be set before the row is created.
	 */
	@DatabaseField(columnName = columnId, id = true, canBeNull = false)
	int idTransUser;
	
	@DatabaseField(columnName = columnName, width = 25)
	String name;

	@DatabaseField(columnName = columnSurname, width = 30)
	String surname;

	@DatabaseField(columnName = columnNoOffice, width = 45)
	int noOffice;

	@DatabaseField(columnName = columnNoLogin, width = 45)
	int noLogin;

	/**
	 * Has no DatabaseField annotation, so ORMLite neither stores nor loads it; the value lives
	 * only in memory.
	 */
	int status;

	@DatabaseField(columnName = columnPhone, width = 16)
	String phone;

	/**
	 * Auto-refresh is off, so reading a TransUser fills only the Office id; its other fields stay
	 * empty until refreshed.
	 */
	@DatabaseField(columnName = columnOffice, canBeNull = false, foreign = true)
	Office office;

	/**
	 * With foreignAutoRefresh the Picture row is fetched whenever a TransUser is read; a null
	 * column leaves picture null.
	 */
	@DatabaseField(columnName = columnPicture, foreign = true, foreignAutoRefresh = true)
	Picture picture;

	@DatabaseField(columnName = columnEmail, width = 60)
	String email;

	/**
	 * Stored as text in this pattern, so milliseconds are lost on save.
	 */
	@DatabaseField(columnName = columnDateUpdate, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date dateUpdate;

	@DatabaseField(columnName = columnIdOrder, foreign = true)
	Order order;

	/**
	 * Filled by ORMLite with the Order rows whose executePerson field points at this user.
	 */
	@ForeignCollectionField(foreignFieldName = "executePerson")
	ForeignCollection<Order> contactOrders;

	public int getIdTransUser() {
		return idTransUser;
	}

	public void setIdTransUser(int idTransUser) {
		this.idTransUser = idTransUser;
	}

	public Office getOffice() {
		return office;
	}

	public void setOffice(Office office) {
		this.office = office;
	}

	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}

	public int getNoOffice() {
		return noOffice;
	}

	public void setNoOffice(int noOffice) {
		this.noOffice = noOffice;
	}

	public int getNoLogin() {
		return noLogin;
	}

	public void setNoLogin(int noLogin) {
		this.noLogin = noLogin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Adds the space only when a name is present: "Ann" and "Lee" give "Ann Lee", "Ann" with no
	 * surname gives "Ann ", and both null give "".
	 */
	public String getFullName() {
		return ((name == null ? "" : name + " ") + (surname == null ? ""
				: surname)).toString();
	}

	/**
	 * Joins the two numbers with a hyphen, e.g. noOffice 115 and noLogin 76 give "115-76".
	 */
	public String getTransId() {
		return String.valueOf(noOffice) + '-' + String.valueOf(noLogin);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public Date getDateUpdate() {
		return dateUpdate;
	}

	public void setDateUpdate(Date dateUpdate) {
		this.dateUpdate = dateUpdate;
	}

}
