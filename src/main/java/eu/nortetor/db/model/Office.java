package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The transport company (office) that users and vehicles belong to. The id is the server's, so it
 * must be set before create.
 */
@DatabaseTable(tableName = Office.dbTableName)
public class Office {
	public static final String dbTableName = "Offices";
	public static final String columnId = "idOffice";

	@DatabaseField(columnName = columnId, id = true, canBeNull = false)
	int idOffice;

	@DatabaseField
	String name;

	@DatabaseField
	String city;

	@DatabaseField
	String street;

	@DatabaseField
	String postcode;

	@DatabaseField
	String phone;

	@DatabaseField
	String email;

	@DatabaseField
	String nip;

	@DatabaseField
	int idCountry;

	@DatabaseField
	String address;

	@DatabaseField
	int blocked;

	@DatabaseField
	int authorized;

	public int getIdOffice() {
		return idOffice;
	}

	public void setIdOffice(int idOffice) {
		this.idOffice = idOffice;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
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

	public String getNip() {
		return nip;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public int getIdCountry() {
		return idCountry;
	}

	public void setIdCountry(int idCountry) {
		this.idCountry = idCountry;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}

	public int getAuthorized() {
		return authorized;
	}

	public void setAuthorized(int authorized) {
		this.authorized = authorized;
	}

	/**
	 * "street, postcode city", leaving out empty parts: street "Main 1", postcode "00-001" and
	 * city "Town" give "Main 1, 00-001 Town".
	 */
	public String concatenateAddress() {
		String place = ((postcode == null ? "" : postcode) + " " + (city == null ? "" : city)).trim();
		String line = street == null ? "" : street.trim();
		if (line.length() > 0 && place.length() > 0) {
			line += ", ";
		}
		return line + place;
	}
}
