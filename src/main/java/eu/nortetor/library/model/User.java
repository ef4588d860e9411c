/*
 * Wraps a database user record in an app-side user that copies the record's fields, keeps its own
 * send-statistics flag, fetches the profile bitmap through a lazily made receiver, and notifies
 * registered listeners whenever the driven vehicle is set. The constructor and setUser push fields
 * through the superclass setters, so copying a user never goes through the overridden
 * setDrivenVehicle and never fires the listeners. getBitmap needs a trans user; without one it
 * returns without calling either listener.
 */
package eu.nortetor.library.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.Response;

import eu.dorrario.library.SaveBitmap;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.BitmapReceiver;

import java.util.ArrayList;
import java.util.List;

public class User extends eu.nortetor.db.model.User {
    /**
     * Held only in this subclass; the two overrides below never pass it to the superclass.
     */
    private boolean sendUserStatistics;
    public static final int SAVED_PICTURE_TYPE = 5;

    /**
     * Notified in insertion order by setDrivenVehicle; adding the same listener twice makes it
     * fire twice.
     */
    private List<IOnSetDrivenVehicle> setDrivenVehicleEvent = new ArrayList<IOnSetDrivenVehicle>();

    public interface IOnSetDrivenVehicle{
        void onSetDrivenVehicle();
    }

    /**
     * A null user leaves every inherited field at its default and bitmapReceiver null, so
     * getBitmap will build the receiver later if a trans user appears.
     */
    public User(eu.nortetor.db.model.User user){
        if(user != null){
            setUser(user);
            bitmapReceiver = new BitmapReceiver.ProfileBitmap(new SaveBitmap.SaveProfilePhoto(), user.getTransUser());
        }
    }

    @Override
    public boolean isSendUserStatistics() {
        return sendUserStatistics;
    }

    @Override
    public void setSendUserStatistics(boolean sendUserStatistics) {
        this.sendUserStatistics = sendUserStatistics;
    }

    public void addSetDrivenVehicleEvent(IOnSetDrivenVehicle setDrivenVehicleEvent){
        this.setDrivenVehicleEvent.add(setDrivenVehicleEvent);
    }

    public void removeSetDrivenVehicleEvent(IOnSetDrivenVehicle setDrivenVehicleEvent){
        // List.remove drops only the first occurrence, so a listener added twice is still
        // registered once after one removal.
        if(this.setDrivenVehicleEvent.contains(setDrivenVehicleEvent))
            this.setDrivenVehicleEvent.remove(setDrivenVehicleEvent);
    }

    /**
     * A null user resets each copied field to null or zero; otherwise the same set of fields is
     * taken from user. Both branches use the superclass setters, so the driven-vehicle check and
     * listeners in the override below are skipped here.
     */
    public void setUser(eu.nortetor.db.model.User user){
        if(user == null){
            super.setAccessToken(null);
            super.setAutoLogin(0);
            super.setCreateTime(null);
            super.setDrivenVehicle(null);
            super.setEmail(null);
            super.setIdUser(0);;
            super.setIsAuthorized(0);
            super.setLastLogged(0);
            super.setLastLoginTime(null);
            super.setNoLogin(0);
            super.setNoOffice(0);;
            super.setPasswordHash(null);
            super.setRefreshToken(null);
            super.setSettings(null);
            super.setTokenExpiredIn(null);
            super.setTokenType(null);
            super.setTransUser(null);
        }else{
            super.setAccessToken(user.getAccessToken());
            super.setAutoLogin(user.getAutoLogin());
            super.setCreateTime(user.getCreateTime());
            super.setDrivenVehicle(user.getDrivenVehicle());
            super.setEmail(user.getEmail());
            super.setIdUser(user.getIdUser());
            super.setIsAuthorized(user.getIsAuthorized());
            super.setLastLogged(user.getLastLogged());
            super.setLastLoginTime(user.getLastLoginTime());
            super.setNoLogin(user.getNoLogin());
            super.setNoOffice(user.getNoOffice());
            super.setPasswordHash(user.getPasswordHash());
            super.setRefreshToken(user.getRefreshToken());
            super.setSettings(user.getSettings());
            super.setTokenExpiredIn(user.getTokenExpiredIn());
            super.setTokenType(user.getTokenType());
            super.setTransUser(user.getTransUser());
        }
    }

    private BitmapReceiver bitmapReceiver;
    /**
     * Does nothing when there is no trans user. The receiver keeps the trans user it was built
     * with, but its picture is set again on every call so it always gets the current picture value
     * before fetching.
     */
    public void getBitmap(final Context context, final Response.Listener<Bitmap> responseListener, final Response.ErrorListener errorListener){
        if(getTransUser() != null){
            if(bitmapReceiver == null)
                bitmapReceiver = new BitmapReceiver.ProfileBitmap(new SaveBitmap.SaveProfilePhoto(), getTransUser());

            bitmapReceiver.setPicture(getTransUser().getPicture());
            bitmapReceiver.getBitmap(context, responseListener, errorListener);
        }
    }

    @Override
    public void setDrivenVehicle(Vehicle drivenVehicle) {
        // Only a vehicle with a positive id is stored; null, a null id or an id of 0 or less
        // clears it, e.g. id -1 stores null. Listeners are notified in every case, including when
        // the vehicle was cleared.
        if(drivenVehicle != null && drivenVehicle.getIdVehicle() != null && drivenVehicle.getIdVehicle() > 0)
            super.setDrivenVehicle(drivenVehicle);
        else
            super.setDrivenVehicle(null);

        for(IOnSetDrivenVehicle e : setDrivenVehicleEvent){
            e.onSetDrivenVehicle();
        }
    }
}
