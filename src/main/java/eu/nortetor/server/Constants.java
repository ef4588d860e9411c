package eu.nortetor.server;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.dorrario.library.StorageHelper;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.firstlogin.EntitledPerson;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.library.model.User;
import eu.nortetor.library.model.UserDataResponse;
import eu.nortetor.profile.vehicles.VehicleChangeObject;
import eu.nortetor.synch.json.JsonCargo;
import eu.nortetor.synch.json.JsonDate;
import eu.nortetor.synch.json.JsonEntitledPerson;
import eu.nortetor.synch.json.JsonOrder;
import eu.nortetor.synch.json.JsonStatsEvents;
import eu.nortetor.synch.json.JsonTask;
import eu.nortetor.synch.json.JsonTaskAcceptance;
import eu.nortetor.synch.json.JsonTaskEvent;
import eu.nortetor.synch.json.JsonTaskEventPicture;
import eu.nortetor.synch.json.JsonTaskPicture;
import eu.nortetor.synch.json.JsonTransUser;
import eu.nortetor.synch.json.JsonUserDataResponse;
import eu.nortetor.synch.json.JsonVehicle;
import eu.nortetor.synch.json.JsonVehicleChange;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's shared state and names: the current user with its listeners, the preference keys, the
 * JSON serializers of the server's objects and the POI database location.
 */
public class Constants {

    public static final String POI_DATABASE_DIR = StorageHelper.getStorage() + "/transtask/poi";
    public static final String POI_DATABASE_FULL_PATH = POI_DATABASE_DIR + "/poi.db";

    /** Keys of the settings screen's preferences (file "Td2"). */
    public enum sharedPreferencesSettings {
        td2_settings_login_automatically, td2_settings_sync_automatically,
        td2_settings_communication_allow_to_send_as_sms, td2_settings_notification_when_the_new_task_come_out,
        td2_settings_notification_time, td2_settings_notification_distance, td2_settings_poi_load_automatically,
        td2_settings_petrol_station_dkv, td2_settings_petrol_station_uta, td2_settings_petrol_station_ew,
        td2_settings_petrol_station_routex, td2_settings_petrol_station_shell, td2_settings_petrol_station_orlen,
        td2_settings_load_through_wifi
    }

    /** The POI filter toggles; each name is also the id of its view. */
    public enum sharedPreferencesPoiFilters {
        poiFilterPetrolStation, poiFilterMonitoring, poiFilterFance, poiFilterSecure, poiFilterMechanic,
        poiFilterWc, poiFilterShower, poiFilterMotel, poiFilterRestaurant, poiFilterShop,
        poiFilterMedicalCare, poiFilterSmall, poiFilterNormal, poiFilterLarge
    }

    public interface ISetUnsetCurrentUser {
        void onSetUnsetCurrentUser(User currentUser);
    }

    public interface IUpdateCurrentUser {
        void onUpdateCurrentUser(User currentUser);
    }

    public interface IUserPictureChange {
        void onChangeCurrentUserPicture(User currentUser);
    }

    private static final Constants instance = new Constants();
    private static final Set<String> lastGCMMessages = new CopyOnWriteArraySet<String>();

    private volatile User currentUser;
    private final List<ISetUnsetCurrentUser> setUnsetCurrentUserEvents = new CopyOnWriteArrayList<ISetUnsetCurrentUser>();
    private final List<IUpdateCurrentUser> updateCurrentUserEvents = new CopyOnWriteArrayList<IUpdateCurrentUser>();
    private final List<IUserPictureChange> pictureChangeEvents = new CopyOnWriteArrayList<IUserPictureChange>();

    public static Constants getInstance() {
        return instance;
    }

    public User getCurrnetUser() {
        return currentUser;
    }

    /** Makes the user current (null: nobody) and tells the set/unset listeners. */
    public void setCurrnetUser(User user) {
        currentUser = user;
        for (ISetUnsetCurrentUser event : setUnsetCurrentUserEvents) {
            event.onSetUnsetCurrentUser(user);
        }
    }

    public void unsetCurrentUser() {
        setCurrnetUser(null);
    }

    /**
     * Takes the new data of the current user (or makes it current when nobody is) and tells the
     * update listeners, and the picture listeners when the user's picture changed.
     */
    public void updateCurrentUser(eu.nortetor.db.model.User user) {
        User current = currentUser;
        if (current == null) {
            setCurrnetUser(user instanceof User ? (User) user : new User(user));
            return;
        }
        Object oldPicture = current.getTransUser() != null ? current.getTransUser().getPicture() : null;
        if (user != current) {
            current.setUser(user);
        }
        for (IUpdateCurrentUser event : updateCurrentUserEvents) {
            event.onUpdateCurrentUser(current);
        }
        Object newPicture = current.getTransUser() != null ? current.getTransUser().getPicture() : null;
        if (oldPicture == null ? newPicture != null : !oldPicture.equals(newPicture)) {
            for (IUserPictureChange event : pictureChangeEvents) {
                event.onChangeCurrentUserPicture(current);
            }
        }
    }

    public void addSetUnsetCurrentUserEvent(ISetUnsetCurrentUser event) {
        setUnsetCurrentUserEvents.add(event);
    }

    public void removeSetUnsetCurrentUserEvent(ISetUnsetCurrentUser event) {
        setUnsetCurrentUserEvents.remove(event);
    }

    public void addUpdateCurrentUserEvent(IUpdateCurrentUser event) {
        updateCurrentUserEvents.add(event);
    }

    public void removeUpdateCurrentUserEvent(IUpdateCurrentUser event) {
        updateCurrentUserEvents.remove(event);
    }

    public void addCurrentUserPictureChangeEvent(IUserPictureChange event) {
        pictureChangeEvents.add(event);
    }

    public void removeCurrentUserPictureChangeEvent(IUserPictureChange event) {
        pictureChangeEvents.remove(event);
    }

    public static SynchIntentBuilder getIntentBuilder(Context context) {
        return new SynchIntentBuilder(context);
    }

    /** The SMS channel to the dispatcher is offered to every user with a profile. */
    public static boolean isSMSFutureON(TransUser transUser) {
        return transUser != null;
    }

    /** Dates only, as the server writes them. */
    public static Gson gsonDateSerializer() {
        return new GsonBuilder().serializeNulls().setDateFormat(JsonDate.FORMAT)
                .registerTypeAdapter(java.util.Date.class, new JsonDate()).create();
    }

    /** The server's objects, each through its own adapter. */
    public static Gson gsonSerializer() {
        return new GsonBuilder().setDateFormat(JsonDate.FORMAT)
                .registerTypeAdapter(java.util.Date.class, new JsonDate())
                .registerTypeAdapter(Order.class, new JsonOrder())
                .registerTypeAdapter(Cargo.class, new JsonCargo())
                .registerTypeAdapter(Task.class, new JsonTask())
                .registerTypeAdapter(TaskAcceptance.class, new JsonTaskAcceptance())
                .registerTypeAdapter(TaskEvent.class, new JsonTaskEvent())
                .registerTypeAdapter(TaskPicture.class, new JsonTaskPicture())
                .registerTypeAdapter(TaskEventPicture.class, new JsonTaskEventPicture())
                .registerTypeAdapter(TransUser.class, new JsonTransUser())
                .registerTypeAdapter(UserDataResponse.class, new JsonUserDataResponse())
                .registerTypeAdapter(Vehicle.class, new JsonVehicle())
                .registerTypeAdapter(VehicleChangeObject.class, new JsonVehicleChange())
                .registerTypeAdapter(EntitledPerson.class, new JsonEntitledPerson())
                .registerTypeAdapter(StatsEvents.class, new JsonStatsEvents())
                .create();
    }

    public static Set<String> getLastGCMMessages() {
        return Collections.unmodifiableSet(lastGCMMessages);
    }

    public static void addGCMMessages(String message) {
        lastGCMMessages.add(message);
    }

    public static void clearLastGCMMessages() {
        lastGCMMessages.clear();
    }

    // Preference keys (file "Td2").
    public static String getSharedPreferencesOptionsTTFirstRun() {
        return "td2_options_tt_first_run";
    }

    public static String getSharedPreferencesOptionsTTFirstLogin() {
        return "td2_options_tt_first_login";
    }

    public static String getSharedPreferencesOptionsTTIsMonitoring() {
        return "td2_options_tt_is_monitoring";
    }

    public static String getSharedPreferencesOptionsAskAboutSMS() {
        return "td2_options_ask_about_sms";
    }

    public static String getSharedPreferencesOptionsAskAboutEnableGPS() {
        return "td2_options_ask_about_enable_gps";
    }

    public static String getSharedPreferencesOptionsAutoEnableGPSTracking() {
        return "td2_options_auto_enable_gps_tracking";
    }

    public static String getSharedPreferencesInfoAboutTransMessengerDisplayed() {
        return "td2_info_about_messenger_displayed";
    }

    /** The settings screen's "allow to send as SMS", the same key that isFirstRun writes. */
    public static String getSharedPreferencesSettingAllowSendBySMS() {
        return sharedPreferencesSettings.td2_settings_communication_allow_to_send_as_sms.toString();
    }

    public static String getSharedPreferencesOptionsLastSMSSendTime() {
        return "td2_options_last_sms_send_time";
    }

    public static String getSharedPreferencesOptionsPOIDbLastUpdateDate() {
        return "td2_options_poi_db_last_update_date";
    }

    public static String getSharedPreferencesOptionsPOIDbCreationDate() {
        return "td2_options_poi_db_creation_date";
    }

    public static String getSharedPreferencesOptionssynchServiceLastUpdateOrders() {
        return "td2_options_synch_service_last_update_orders";
    }

    public static String getSharedPreferencesOptionssynchServiceLastUpdateVehicles() {
        return "td2_options_synch_service_last_update_vehicles";
    }

    public static String getSharedPreferencesOptionssynchServiceLastUpdateUserProfile() {
        return "td2_options_synch_service_last_update_user_profile";
    }
}
