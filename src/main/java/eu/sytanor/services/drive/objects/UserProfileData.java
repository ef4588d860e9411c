/*
 * Mutable profile bean that combines office fields with user fields, each reached through a getter
 * and a setter. The exception is officePaidBasicAccess, which has only a getter and starts at 1.
 * getFullJson serialises the whole object through Gson with a fixed date pattern, and getTransId
 * derives a dash-joined id from two int fields instead of storing one.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

public class UserProfileData {

    /**
     * A public constant string that other classes can refer to by name.
     */
    public static final String USERDATA_PROFILE_JSON = "prifile_json";

    /**
     * Until they are set, int fields hold 0 and object fields hold null. Gson is not configured to
     * serialise nulls, so getFullJson leaves unset Strings and Dates out of its output entirely.
     */
    private int idOffice;
    private int idUser;
    /**
     * getFullJson writes every Date field as text in the yyyy-MM-dd HH:mm:ss pattern, not as a
     * number.
     */
    private Date lastLoginTime;
    private String officeAddress;
    private int officeAuthorized;
    private String officeCity;
    private int officeBlocked;
    private String officeCountry;
    private String officeEmail;
    private String officeFax;
    private String officeName;
    private String officeNip;
    private String officePhone;
    private String officePostcode;
    private String officeStreet;
    private String officeWww;
    /**
     * Starts at 1 rather than 0 and has no setter, so code in this class never changes it after
     * construction. Because it is a primitive, getFullJson always includes it.
     */
    private int officePaidBasicAccess = 1;

    private Date userDtUpdate;
    private String userEmail;
    private String userIdPicture;
    private String userName;
    /**
     * Together with userNoOffice, this value forms the id that getTransId returns.
     */
    private int userNoLogin;
    private int userNoOffice;
    private String userPhone;
    private String userPhoto;
    private int userStatus;
    private String userSurName;
    private Date createTime;

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Builds a new Gson on every call. Keys are the Java field names because no field has a
     * SerializedName. Passing UserProfileData.class serialises by the declared type, so fields
     * added in a subclass would not be written. getTransId is a method and not a field, so its
     * value never appears in this JSON.
     */
    public String getFullJson() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        return gson.toJson(this, UserProfileData.class);
    }

    public int getIdOffice() {
        return idOffice;
    }

    public void setIdOffice(int idOffice) {
        this.idOffice = idOffice;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public void setOfficeAddress(String officeAddress) {
        this.officeAddress = officeAddress;
    }

    public int getOfficeAuthorized() {
        return officeAuthorized;
    }

    public void setOfficeAuthorized(int officeAuthorized) {
        this.officeAuthorized = officeAuthorized;
    }

    public String getOfficeCity() {
        return officeCity;
    }

    public void setOfficeCity(String officeCity) {
        this.officeCity = officeCity;
    }

    public int getOfficeBlocked() {
        return officeBlocked;
    }

    public void setOfficeBlocked(int officeBlocked) {
        this.officeBlocked = officeBlocked;
    }

    public String getOfficeCountry() {
        return officeCountry;
    }

    public void setOfficeCountry(String officeCountry) {
        this.officeCountry = officeCountry;
    }

    public String getOfficeEmail() {
        return officeEmail;
    }

    public void setOfficeEmail(String officeEmail) {
        this.officeEmail = officeEmail;
    }

    public String getOfficeFax() {
        return officeFax;
    }

    public void setOfficeFax(String officeFax) {
        this.officeFax = officeFax;
    }

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOfficeNip() {
        return officeNip;
    }

    public void setOfficeNip(String officeNip) {
        this.officeNip = officeNip;
    }

    public String getOfficePhone() {
        return officePhone;
    }

    public void setOfficePhone(String officePhone) {
        this.officePhone = officePhone;
    }

    public String getOfficePostcode() {
        return officePostcode;
    }

    public void setOfficePostcode(String officePostcode) {
        this.officePostcode = officePostcode;
    }

    public String getOfficeStreet() {
        return officeStreet;
    }

    public void setOfficeStreet(String officeStreet) {
        this.officeStreet = officeStreet;
    }

    public String getOfficeWww() {
        return officeWww;
    }

    public void setOfficeWww(String officeWww) {
        this.officeWww = officeWww;
    }

    public Date getUserDtUpdate() {
        return userDtUpdate;
    }

    public void setUserDtUpdate(Date userDtUpdate) {
        this.userDtUpdate = userDtUpdate;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserIdPicture() {
        return userIdPicture;
    }

    public void setUserIdPicture(String userIdPicture) {
        this.userIdPicture = userIdPicture;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserNoLogin() {
        return userNoLogin;
    }

    public void setUserNoLogin(int userNoLogin) {
        this.userNoLogin = userNoLogin;
    }

    public int getUserNoOffice() {
        return userNoOffice;
    }

    public void setUserNoOffice(int userNoOffice) {
        this.userNoOffice = userNoOffice;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserSurName() {
        return userSurName;
    }

    public void setUserSurName(String userSurName) {
        this.userSurName = userSurName;
    }

    /**
     * Computed on each call from userNoOffice, a dash and userNoLogin. For example, office 12 and
     * login 5 give "12-5", unset fields give "0-0", and office -1 with login 5 gives "-1-5", which
     * makes the dash ambiguous.
     */
    public String getTransId() {
        return userNoOffice + "-" + userNoLogin;
    }

    /**
     * This getter is the only accessor for the field, so it reads 1 unless something outside this
     * class writes the field directly.
     */
    public int getOfficePaidBasicAccess() {
        return officePaidBasicAccess;
    }
}
