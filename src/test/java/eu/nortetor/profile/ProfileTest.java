package eu.nortetor.profile;

import static eu.nortetor.profile.vehicles.VehiclesTest.chooseAtFirstLogin;
import static eu.nortetor.profile.vehicles.VehiclesTest.mainAfterChoosing;
import static eu.nortetor.profile.vehicles.VehiclesTest.row;
import static eu.nortetor.profile.vehicles.VehiclesTest.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import eu.dorrario.validation.CountryValidation;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.profile.vehicles.VehicleListFragment;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void showsTheUserTheOfficeTheAvatarAndTheDrivenVehicle() {
        TransMainActivity main = mainAfterChoosing("DW 54321");
        openProfile(main);
        assertEquals("Jan Kowalski", text(main, R.id.profile_user_data_name_text));
        assertEquals("115-76", text(main, R.id.profile_user_data_id_text));
        assertEquals("jan.kowalski@transspeed.example", text(main, R.id.profile_user_data_email_text));
        assertEquals("+48 600 100 200", text(main, R.id.profile_user_data_phone_text));
        assertEquals("Trans Speed Sp. z o.o.", text(main, R.id.profile_office_data_name_text));
        assertEquals(main.getString(R.string.profileNIP) + " 8941234567", text(main, R.id.profile_office_data_nip_text));
        assertEquals(main.getString(R.string.profilePhone) + " +48 71 111 22 33", text(main, R.id.profile_office_data_phone_text));
        assertEquals("MAN TGX", text(main, R.id.profile_vehicle_data_name_text));
        assertEquals(View.GONE, main.findViewById(R.id.imgVehicleChangeSynch).getVisibility());
        waitForTheAvatar(main);
    }

    @Test
    public void anAvatarThatCouldNotBeSavedIsFetchedAgain() throws Exception {
        // A file holds the name of the folder where the app saves downloaded pictures.
        new File(AppTest.app().getFilesDir(), "photo").createNewFile();
        TransMainActivity main = mainAfterChoosing("DW 54321");
        openProfile(main);
        waitForTheAvatar(main);

        AppTest.app().onCreate(); // the next start of the app, in a new process
        assertNull(DatabaseManager.getInstance().getDBUsers().findUserByEmailOrTransId("115-76").getTransUser().getPicture().getPath());
        main = (TransMainActivity) AppTest.launch().get();
        openProfile(main);
        waitForTheAvatar(main);
    }

    @Test
    public void theMenusVehicleRowChoosesAVehicleAndReturnsToTheProfileOnce() {
        TransMainActivity main = mainAfterChoosing("DW 54321");
        main.findViewById(R.id.llMenuDrivenVehicle).performClick();
        row(main, "DW 12345").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof ProfileFragment);
        assertEquals("Volvo FH", text(main, R.id.profile_vehicle_data_name_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgVehicleChangeSynch).getVisibility());

        Sync.runStartedService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.imgVehicleChangeSynch).getVisibility());
        assertEquals(301, server("/drive/profile/transid/115-76").getAsJsonObject().get("idVehicle").getAsInt());
        assertTrue(content(main) instanceof ProfileFragment);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content(main) instanceof ProfileFragment || content(main) instanceof VehicleListFragment);
    }

    @Test
    public void aVehicleChangeSentWhileTheAppIsAwayLeavesNoPendingIcon() {
        Activity chooser = chooseAtFirstLogin("DW 54321");
        Sync.runStartedService();
        ActivityController<? extends Activity> screen = AppTest.start(shadowOf(chooser).getNextStartedActivity());
        TransMainActivity main = (TransMainActivity) screen.get();
        shadowOf(AppTest.app()).clearStartedServices();
        main.findViewById(R.id.llMenuDrivenVehicle).performClick();
        row(main, "DW 12345").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgVehicleChangeSynch).getVisibility());

        screen.pause().stop();
        Sync.runStartedService();
        screen.restart().resume();
        List<SynchService.SynchType> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(AppTest.app()).registerReceiver(
                new SynchResponseReceiver((type, data) -> heard.add(type)), new IntentFilter(SynchResponseReceiver.RECEIVER_NAME));
        syncOnTheAlarm(main);
        AppTest.waitFor("the office's vehicles", () -> heard.contains(SynchService.SynchType.OFFICE_VEHICLES));
        assertEquals(View.GONE, main.findViewById(R.id.imgVehicleChangeSynch).getVisibility());
    }

    @Test
    public void anAuthorisedOfficeChangesOnlyThePhone() {
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        openProfile(main);
        main.findViewById(R.id.bt_profile_edit_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.user_name, R.id.user_surname, R.id.user_email, R.id.office_name, R.id.office_address,
                R.id.office_postcode, R.id.office_city, R.id.office_nip, R.id.office_country}) {
            assertFalse(main.findViewById(id).isEnabled());
        }
        assertEquals("+48600100200", text(main, R.id.user_phone));
        save(main, R.id.user_phone, "600700800");
        assertTrue(content(main) instanceof ProfileFragment);
        assertEquals("600700800", text(main, R.id.profile_user_data_phone_text));
        assertTrue(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("TransUsers"));

        syncOnTheAlarm(main);
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("TransUsers"));
        assertEquals("600700800", server("/drive/profile/transid/115-76").getAsJsonObject().get("userPhone").getAsString());
    }

    @Test
    public void theFormShowsTheFirstErrorAndSavesTheOfficeAsChosen() {
        AppTest.logIn("116-5", "kierowca3");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        openProfile(main);
        main.findViewById(R.id.bt_profile_edit_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.profileWaitForAuthorizationMessage), text(main, R.id.tvAuthorized));
        Spinner country = (Spinner) main.findViewById(R.id.office_country);
        assertEquals("PL", country.getSelectedItem().toString());

        save(main, R.id.user_surname, " ");
        assertError(main, main.getString(R.string.validationRequired));
        ((EditText) main.findViewById(R.id.user_surname)).setText("Mazurek");
        save(main, R.id.office_postcode, "4");
        assertError(main, main.getString(R.string.validationPostcode));
        ((EditText) main.findViewById(R.id.office_postcode)).setText("45-019");
        save(main, R.id.user_phone, "+48 600 200 300");
        assertError(main, main.getString(R.string.validationRegularExpression));
        ((EditText) main.findViewById(R.id.user_phone)).setText("600200300");
        country.setSelection(0);
        save(main, R.id.office_name, "Mazur Logistics");
        assertError(main, new CountryValidation().getMessage());
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("TransUsers"));

        for (int i = 0; i < country.getCount(); i++) {
            if (country.getItemAtPosition(i).toString().equals("DE")) {
                country.setSelection(i);
            }
        }
        main.findViewById(R.id.btProfileSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(main) instanceof ProfileFragment);
        assertEquals("Mazur Logistics", text(main, R.id.profile_office_data_name_text));
        assertEquals("Adam Mazurek", text(main, R.id.tvMainMenuHeader));
        syncOnTheAlarm(main);
        JsonObject stored = server("/drive/profile/transid/116-5").getAsJsonObject();
        assertEquals("Mazur Logistics", stored.get("officeName").getAsString());
        assertEquals(81, stored.get("officeCountry").getAsInt());
        assertEquals("45-019", stored.get("officePostcode").getAsString());

        main.findViewById(R.id.bt_profile_edit_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DE", ((Spinner) main.findViewById(R.id.office_country)).getSelectedItem().toString());

        AppTest.app().onCreate(); // the next start of the app, in a new process
        main = (TransMainActivity) AppTest.launch().get();
        openProfile(main);
        assertEquals("Mazur Logistics", text(main, R.id.profile_office_data_name_text));
        main.findViewById(R.id.bt_profile_edit_data).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(main, R.id.user_phone, "600200301");
        syncOnTheAlarm(main);
        stored = server("/drive/profile/transid/116-5").getAsJsonObject();
        assertEquals("600200301", stored.get("userPhone").getAsString());
        assertEquals("Mazur Logistics", stored.get("officeName").getAsString());
    }

    /** The sync that the app's alarm starts every five minutes, as Android fires it. */
    static void syncOnTheAlarm(TransMainActivity main) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (SynchService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                shadowOf(AppTest.app()).clearStartedServices();
                alarms.fireAlarm(alarm);
            }
        }
        Sync.runStartedService();
    }

    static void openProfile(TransMainActivity main) {
        ((View) main.findViewById(R.id.tvMainMenuHeader).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The profile's avatar, fetched from the picture host, is shown. */
    static void waitForTheAvatar(TransMainActivity main) {
        ImageView avatar = (ImageView) main.findViewById(R.id.profile_user_data_image);
        AppTest.waitFor("the avatar", () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 200);
    }

    static void save(TransMainActivity main, int field, String value) {
        ((EditText) main.findViewById(field)).setText(value);
        main.findViewById(R.id.btProfileSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertError(TransMainActivity main, String message) {
        assertTrue(content(main) instanceof ProfileEditFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvProfileValidationSummary).getVisibility());
        assertEquals(message, text(main, R.id.tvProfileValidationSummary));
    }

    static String text(TransMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static Fragment content(TransMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }
}
