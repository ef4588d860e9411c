package eu.nortetor.profile.vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.profile.ProfileFragment;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.Sync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    @Before
    public void setUp() {
        AppTest.server();
    }

    @Test
    public void theFirstLoginChoosesTheDrivenVehicle() {
        Activity chooser = chooseAtFirstLogin("DW 54321");
        assertEquals(302, DatabaseManager.getInstance().getDBUsers().findUserByEmailOrTransId("115-76").getDrivenVehicle().getIdVehicle().intValue());
        assertTrue(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("VehicleChange"));
        Sync.runStartedService();
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("VehicleChange"));
        assertEquals(302, server("/drive/profile/transid/115-76").getAsJsonObject().get("idVehicle").getAsInt());
        assertTrue(chooser.isFinishing());
        assertEquals(TransMainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVehicleDeletedOnTheServerOpensTheChooserAgain() {
        TransMainActivity main = mainAfterChoosing("DW 54321");
        server("DELETE", "/drive/vehicles", "{\"idVehicle\":302}");
        // The push that the server sends, as GCM hands it to the app.
        AppTest.app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("eu.nortetor")
                .putExtra("m", "[{\"idUser\":\"5001\",\"message\":\"302\",\"command\":\"SYNC_DATA\",\"type\":\"5\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        AppTest.runNextStartedService();
        AppTest.waitFor("the chooser", main::isFinishing);

        assertNull(Constants.getInstance().getCurrnetUser().getDrivenVehicle());
        Activity chooser = AppTest.start(shadowOf(main).getNextStartedActivity()).get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(chooser.getString(R.string.vehicleWasDeletedMsg), shadowOf(dialog).getMessage().toString());
        Sync.runStartedService();
        row(chooser, "DW 12345").performClick();
        assertEquals(301, Constants.getInstance().getCurrnetUser().getDrivenVehicle().getIdVehicle().intValue());
    }

    @Test
    public void theOfficeListShowsTheCurrentVehicleAndTheOthers() {
        TransMainActivity main = mainAfterChoosing("DW 54321");
        main.findViewById(R.id.llMenuDrivenVehicle).performClick();
        RecyclerView list = list(main, 2);
        assertEquals(main.getString(R.string.profileVehicleDataHeader), label(list, 0));
        assertEquals("MAN TGX", name(list, 0));
        assertEquals(main.getString(R.string.vehicleOtherVehicles), label(list, 1));
        assertEquals("Volvo FH", name(list, 1));
    }

    @Test
    @Config(shadows = VehiclesTest.FileImageDecoder.class)
    public void addsAVehicleWithItsPhoto() throws Exception {
        AppTest.mountExternalStorage();
        TransMainActivity main = mainAfterChoosing("DW 54321");
        openAddVehicle(main);
        // The gallery hands back a picture of the media store; the crop app writes its output file.
        ShadowActivity.IntentForResult crop = pickFromTheGallery(main);
        assertEquals(Uri.fromFile(new File(Media.path)), crop.intent.getData());
        File cropped = jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 32);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btVehicleChangePicture).getVisibility());

        save(main, "DW 777");
        AppTest.waitFor("the profile", () -> content(main) instanceof ProfileFragment);
        Sync.runStartedService();
        Vehicle added = local("DW 777");
        assertNotNull(added.getIdVehicle());
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("VehiclePicture"));
        JsonObject stored = serverVehicle("DW 777");
        assertEquals(added.getIdVehicle().intValue(), stored.get("idVehicle").getAsInt());
        String mongoId = stored.get("idPicture").getAsString();
        assertEquals(Files.size(cropped.toPath()), call("GET", "/drive/pictures/vehicle/id/" + mongoId, null).length);
    }

    @Test
    public void aCancelledCropSavesTheVehicleWithoutAPhoto() throws Exception {
        AppTest.mountExternalStorage();
        TransMainActivity main = mainAfterChoosing("DW 54321");
        openAddVehicle(main);
        ShadowActivity.IntentForResult crop = pickFromTheGallery(main);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btVehicleAddPicture).getVisibility());

        save(main, "DW 778");
        AppTest.waitFor("the profile", () -> content(main) instanceof ProfileFragment);
        assertNull(local("DW 778").getPicture());
    }

    @Test
    public void aPlateTheOfficeHasIsRefused() {
        TransMainActivity main = mainAfterChoosing("DW 54321");
        openAddVehicle(main);
        save(main, "DW 12345");
        TextView summary = (TextView) main.findViewById(R.id.tvVehicleValidationSummary);
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals(main.getString(R.string.vehicleRegistrationPlateDuplicated), summary.getText().toString());
        save(main, " ");
        assertEquals(main.getString(R.string.validationRequired), summary.getText().toString());
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("Vehicles"));

        // Another device of the office adds a plate after the last sync: the server answers 105.
        int id = server("POST", "/drive/vehicles", "{\"registrationPlate\":\"DW 888\",\"idOffice\":115}")
                .getAsJsonArray().get(0).getAsJsonObject().get("idVehicle").getAsInt();
        save(main, "DW 888");
        AppTest.waitFor("the profile", () -> content(main) instanceof ProfileFragment);
        Sync.runStartedService();
        assertEquals(id, local("DW 888").getIdVehicle().intValue());
        assertFalse(DatabaseManager.getInstance().getDataSynchDB().isDataSynchPending("Vehicles"));
        assertEquals(3, server("/drive/vehicles/idOffice/115").getAsJsonArray().size());
    }

    /**
     * A driver logs in from the menu of the logged-out main screen: the vehicle chooser opens in its
     * place, loads the office's vehicles and takes the one with the plate. Returns the chooser.
     */
    public static Activity chooseAtFirstLogin(String plate) {
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        ((View) main.findViewById(R.id.tvMainMenuHeader).getParent()).performClick();
        AppTest.answerLogIn("115-76", "kierowca1");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseVehicleActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(AppTest.app()).clearStartedServices();
        Activity chooser = AppTest.start(next).get();
        Sync.runStartedService();
        row(chooser, plate).performClick();
        AppTest.waitFor("the choice stored", () -> DatabaseManager.getInstance().getDBUsers()
                .findUserByEmailOrTransId("115-76").getDrivenVehicle() != null);
        return chooser;
    }

    /** The main screen that the chooser opens, once the choice reached the server. */
    public static TransMainActivity mainAfterChoosing(String plate) {
        Activity chooser = chooseAtFirstLogin(plate);
        Sync.runStartedService();
        TransMainActivity main = (TransMainActivity) AppTest.start(shadowOf(chooser).getNextStartedActivity()).get();
        shadowOf(AppTest.app()).clearStartedServices();
        return main;
    }

    /** The list's row of the vehicle with the plate, laid out as the screen shows it. */
    public static View row(Activity screen, String plate) {
        RecyclerView list = list(screen, 1);
        VehiclesAdapter adapter = (VehiclesAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getData().get(i).getRegistrationPlate().equals(plate)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no vehicle " + plate);
    }

    static RecyclerView list(Activity screen, int rows) {
        AppTest.waitFor("the vehicle list", () -> {
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.vehiclesList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= rows;
        });
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.vehiclesList);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    static String label(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.vehicleGroupItem)).getText().toString();
    }

    static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.profile_vehicle_data_name_text)).getText().toString();
    }

    static void openAddVehicle(TransMainActivity main) {
        ((View) main.findViewById(R.id.tvMainMenuHeader).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.bt_profile_add_vehicle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a picture from the gallery, which hands back a picture of the media store; returns the crop app's request. */
    private static ShadowActivity.IntentForResult pickFromTheGallery(TransMainActivity main) throws Exception {
        main.findViewById(R.id.btVehicleAddPicture).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        Media.path = jpeg(new File(main.getCacheDir(), "truck.jpg"), 64).getPath();
        Robolectric.buildContentProvider(Media.class).create("media");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    static void save(TransMainActivity main, String plate) {
        ((EditText) main.findViewById(R.id.edVehicleRegistrationPlate)).setText(plate);
        main.findViewById(R.id.btVehicleSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object content(TransMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }

    static Vehicle local(String plate) {
        for (Vehicle v : DatabaseManager.getInstance().getDBVehicles().getOfficeVehicles(Constants.getInstance().getCurrnetUser().getTransUser().getOffice())) {
            if (v.getRegistrationPlate().equals(plate)) {
                return v;
            }
        }
        return null;
    }

    static JsonObject serverVehicle(String plate) {
        for (JsonElement v : server("/drive/vehicles/idOffice/115").getAsJsonArray()) {
            if (v.getAsJsonObject().get("registrationPlate").getAsString().equals(plate)) {
                return v.getAsJsonObject();
            }
        }
        return null;
    }

    static File jpeg(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The data of a GET that the server answers the signed-in account, as the app's requests ask. */
    public static JsonElement server(String path) {
        return server("GET", path, null);
    }

    static JsonElement server(String method, String path, String body) {
        String data = new String(call(method, path, body));
        JsonObject result = JsonParser.parseString(data).getAsJsonObject().getAsJsonObject("result");
        assertEquals(data, 1, result.get("code").getAsInt());
        return result.get("data");
    }

    private static byte[] call(String method, String path, String body) {
        try {
            AuthData auth = new AuthData(AppTest.app());
            URL url = new URL(RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString() + path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", auth.tokenType + " " + auth.accessToken);
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes("UTF-8"));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The media store's part: the row of the picture that the gallery handed back. */
    public static class Media extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{7, path, 0, "image/jpeg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Android decodes a picture file that an ImageView shows; Robolectric's decoder reads streams only. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, source);
        }
    }
}
