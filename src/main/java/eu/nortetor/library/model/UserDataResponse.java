/*
 * Extends a trans user profile with a user id, office authorized and blocked flags, and
 * registration and last-login dates. The copy constructor takes the profile fields from an
 * existing TransUser and leaves these extra fields at their defaults.
 */
package eu.nortetor.library.model;

import eu.nortetor.db.model.TransUser;

import java.util.Date;

public class UserDataResponse extends TransUser {
    int idUser = 0;
    /**
     * Both office flags start at 1, and the copy constructor keeps that value, so they read 1
     * until set explicitly.
     */
    int officeAuthorized = 1;
    int officeBlocked = 1;
    Date DtUserRegisterDate = null;
    Date DtLastLogin = null;

    /**
     * transUser must not be null. Only the profile fields set here are copied; the user id, office
     * flags and dates are not taken from it.
     */
    public UserDataResponse(TransUser transUser){
        setIdTransUser(transUser.getIdTransUser());
        setOffice(transUser.getOffice());
        setNoOffice(transUser.getNoOffice());
        setNoLogin(transUser.getNoLogin());
        setName(transUser.getName());
        setSurname(transUser.getSurname());
        setPicture(transUser.getPicture());
        setStatus(transUser.getStatus());
        setPhone(transUser.getPhone());
        setEmail(transUser.getEmail());
        setDateUpdate(transUser.getDateUpdate());
    }

    public UserDataResponse(){
        DtUserRegisterDate = null;
        DtLastLogin = null;
    }

    public int getIdUser() {
        return idUser;
    }

    public Date getDtUserRegisterDate() {
        return DtUserRegisterDate;
    }

    public Date getDtLastLogin() {
        return DtLastLogin;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public void setDtUserRegisterDate(Date dtUserRegisterDate) {
        DtUserRegisterDate = dtUserRegisterDate;
    }

    public void setDtLastLogin(Date dtLastLogin) {
        DtLastLogin = dtLastLogin;
    }

    public int getOfficeAuthorized() {
        return officeAuthorized;
    }

    public void setOfficeAuthorized(int officeAuthorized) {
        this.officeAuthorized = officeAuthorized;
    }

    public int getOfficeBlocked() {
        return officeBlocked;
    }

    public void setOfficeBlocked(int officeBlocked) {
        this.officeBlocked = officeBlocked;
    }
}
