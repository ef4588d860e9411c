/*
 * Maps a local account row in the Users table through ORMLite: login numbers, email, access and
 * refresh tokens with their expiry, flags stored as integers, an optional driven Vehicle and the
 * linked TransUser. getAuthData and setAuthData copy token fields to and from an AuthData object,
 * and getTransId turns noOffice and noLogin into the account name used there. Setting rows that
 * point back at the user are exposed as a foreign collection.
 */
package eu.nortetor.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import eu.nortetor.library.AuthData;

import java.util.Date;

@DatabaseTable(tableName = User.dbTableName)
public class User {

	public static final String dbTableName = "Users";
	public static final String columnIdUser = "idUser";
	public static final String columnNoOffice = "noOffice";
	public static final String columnnoLogin = "noLogin";
	public static final String columnAccessToken = "accessToken";
	public static final String columnRefreshToken = "refreshToken";
	public static final String columnIdTransUser = "idTransUser";
	public static final String columnTokenType = "tokenType";
	public static final String columnTokenExpiredIn = "tokenExpiredIn";
	public static final String columnIsAuthorized = "isAuthorized";
	public static final String columnAutoLogin = "autoLogin";
	public static final String columnLastLoginTime = "lastLoginTime";
	public static final String columnEmail = "email";
	public static final String columnCreateTime = "createTime";
	public static final String columnPasswordHash = "passwordHash";

	/**
	 * The database assigns this key on create, so a new User keeps the int default 0 until it has
	 * been inserted.
	 */
	@DatabaseField(generatedId = true, canBeNull = false)
	int idUser;

	@DatabaseField(columnName = columnNoOffice, canBeNull = false, dataType = DataType.INTEGER)
	int noOffice;

	@DatabaseField(columnName = columnnoLogin, canBeNull = false, dataType = DataType.INTEGER)
	int noLogin;

	@DatabaseField(columnName = columnEmail, canBeNull = false, dataType = DataType.STRING, width = 60)
	String email;

	/**
	 * Both token columns are unique, so two rows cannot store the same set token value.
	 */
	@DatabaseField(columnName = columnAccessToken, dataType = DataType.STRING, width = 45, unique = true)
	String accessToken;

	@DatabaseField(columnName = columnRefreshToken, dataType = DataType.STRING, width = 45, unique = true)
	String refreshToken;

	@DatabaseField(columnName = columnTokenType, dataType = DataType.STRING, width = 20)
	String tokenType;

	/**
	 * The three dates are stored as text in this pattern; millisecond parts are dropped on save.
	 */
	@DatabaseField(columnName = columnTokenExpiredIn, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date tokenExpiredIn;

	@DatabaseField(columnName = columnLastLoginTime, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date lastLoginTime;

	@DatabaseField(columnName = columnCreateTime, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd HH:mm:ss")
	Date createTime;

	/**
	 * This and the two flags below are ints with default 0 rather than booleans, and the is...
	 * getters return that int unchanged.
	 */
	@DatabaseField(columnName = columnIsAuthorized, canBeNull = false, dataType = DataType.INTEGER, defaultValue = "0")
	int isAuthorized;

	/**
	 * No columnName is given, so the column takes the field's name.
	 */
	@DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
	int lastLogged;

	@DatabaseField(dataType = DataType.INTEGER, defaultValue = "0")
	int autoLogin;

	@DatabaseField(columnName = columnPasswordHash, dataType = DataType.STRING, width = 45)
	String passwordHash;

	/**
	 * Refers to a Vehicle by idVehicleLocal, which is that class's generated key; canBeNull lets a
	 * user have no vehicle.
	 */
	@DatabaseField(columnName = "drivenVehicle", canBeNull = true, foreign = true, foreignColumnName = "idVehicleLocal")
	Vehicle drivenVehicle;

	@DatabaseField(dataType = DataType.BOOLEAN, defaultValue = "false")
	boolean sendUserStatistics;

	/**
	 * useGetSet makes ORMLite go through getTransUser and setTransUser instead of the field, and
	 * foreignAutoRefresh loads the full TransUser row when the user is read.
	 */
	@DatabaseField(columnName = columnIdTransUser, canBeNull = false, foreign = true, foreignAutoRefresh = true, useGetSet = true)
	TransUser transUser;

	/**
	 * Filled with the Setting rows whose user field refers to this user.
	 */
	@ForeignCollectionField(foreignFieldName = "user")
	ForeignCollection<Setting> settings;

	public int getIdUser() {
		return idUser;
	}

	public void setIdUser(int idUser) {
		this.idUser = idUser;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String access_token) {
		this.accessToken = access_token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refresh_token) {
		this.refreshToken = refresh_token;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}

	public Date getTokenExpiredIn() {
		return tokenExpiredIn;
	}

	public void setTokenExpiredIn(Date expiredIn) {
		this.tokenExpiredIn = expiredIn;
	}

	public int getIsAuthorized() {
		return isAuthorized;
	}

	public void setIsAuthorized(int isAuthorized) {
		this.isAuthorized = isAuthorized;
	}

	public ForeignCollection<Setting> getSettings() {
		return settings;
	}

	public void setSettings(ForeignCollection<Setting> settings) {
		this.settings = settings;
	}

	public int getLastLogged() {
		return lastLogged;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public TransUser getTransUser() {
		return transUser;
	}

	public void setTransUser(TransUser user) {
		this.transUser = user;
	}

	public int getNoLogin() {
		return noLogin;
	}

	public void setNoLogin(int noLogin) {
		this.noLogin = noLogin;
	}

	public int getNoOffice() {
		return noOffice;
	}

	public void setNoOffice(int noOffice) {
		this.noOffice = noOffice;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the same stored int as getLastLogged.
	 */
	public int isLastLogged() {
		return lastLogged;
	}

	public void setLastLogged(int lastLogged) {
		this.lastLogged = lastLogged;
	}

	public String getPasswordHash() {
		return passwordHash;
	}

	public void setPasswordHash(String passwordHash) {
		this.passwordHash = passwordHash;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	/**
	 * Returns the same int as getIsAuthorized; 0 is the column default.
	 */
	public int isAuthorized() {
		return isAuthorized;
	}

	public int isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public Vehicle getDrivenVehicle() {
		return drivenVehicle;
	}

	public void setDrivenVehicle(Vehicle drivenVehicle) {
		this.drivenVehicle = drivenVehicle;
	}

	/**
	 * Vraci identifikator ve tvaru '115-76'
	 */
	public String getTransId() {
		return String.valueOf(noOffice) + '-' + String.valueOf(noLogin);
	}

	public boolean isSendUserStatistics() {
		return sendUserStatistics;
	}

	public void setSendUserStatistics(boolean sendUserStatistics) {
		this.sendUserStatistics = sendUserStatistics;
	}

	/**
	 * Builds a new AuthData from the stored tokens and puts getTransId in accountName, e.g.
	 * "115-76". The expiry date is not copied here; only setAuthData writes it.
	 */
	public AuthData getAuthData() {
		AuthData authData = new AuthData();
		authData.refreshToken = getRefreshToken();
		authData.accessToken = getAccessToken();
		authData.tokenType = getTokenType();
		authData.accountName = getTransId();
		return authData;
	}

	/**
	 * Overwrites all four token fields, null values from authdata included. accountName is not
	 * read, so noOffice and noLogin stay unchanged, and nothing is saved until the row is updated
	 * through a DAO.
	 */
	public void setAuthData(AuthData authdata) {
		setRefreshToken(authdata.refreshToken);
		setAccessToken(authdata.accessToken);
		setTokenType(authdata.tokenType);
		setTokenExpiredIn(authdata.expirationTime);
	}
}
