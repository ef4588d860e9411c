package eu.nortetor.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.foound.widget.AmazingListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** The driver's and the host's part around the task screens in the tests. */
final class Driver {

    private static ActivityController<? extends Activity> launched;

    private Driver() {
    }

    /** Logs in, starts the app as the launcher does and waits for the main screen's content. */
    static TransMainActivity start(String transId, String password, Class<? extends Fragment> screen) {
        AppTest.server();
        AppTest.logIn(transId, password);
        launched = AppTest.launch();
        TransMainActivity main = (TransMainActivity) launched.get();
        AppTest.waitFor("the start screen", () -> screen.isInstance(content(main)));
        shadowOf(AppTest.app()).clearStartedServices();
        return main;
    }

    /** The driver leaves the app at the end of a test, so that no work it left running shows in the next one. */
    static void leave() {
        if (launched != null) {
            launched.pause().stop().destroy();
            launched = null;
        }
    }

    /**
     * Taps the button on a slow phone, where the save it starts has not begun, switches to another
     * app and comes back: the main screen goes through the steps Android takes it.
     */
    static void tapAndLeaveBeforeTheSaveBegins(View button) {
        ShadowPausedAsyncTask.overrideExecutor(saving -> { });
        button.performClick();
        launched.pause().stop();
        ShadowPausedAsyncTask.overrideExecutor(null);
        launched.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment content(TransMainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flNorteTorMainContent);
    }

    /** The task list once it shows the given number of rows. */
    static TasksListAdapter rows(TransMainActivity main, int count) {
        AmazingListView list = (AmazingListView) main.findViewById(R.id.task_list_vertical_expandable_list);
        AppTest.waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return (TasksListAdapter) list.getAdapter();
    }

    /** Taps the task's row in the list and waits for its details. */
    static TaskDetailsFragment open(TransMainActivity main, int idTask) {
        AmazingListView list = (AmazingListView) main.findViewById(R.id.task_list_vertical_expandable_list);
        TasksListAdapter adapter = (TasksListAdapter) list.getAdapter();
        for (int position = 0; position < adapter.getCount(); position++) {
            if (adapter.getItem(position).getIdTask() == idTask) {
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(list).performItemClick(position);
            }
        }
        AppTest.waitFor("the task's details", () -> content(main) instanceof TaskDetailsFragment);
        return (TaskDetailsFragment) content(main);
    }

    /**
     * A finger pulls the view down from its top and lets go. Android then ends the animation that
     * this starts on a child, calling the child's onAnimationEnd, which Robolectric never calls.
     */
    static void pullDown(ViewGroup view) throws ReflectiveOperationException {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, 800, 0));
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.getChildAt(i).getAnimation().getDuration()));
                onAnimationEnd.invoke(view.getChildAt(i));
            }
        }
    }

    /** Runs, as Android would, the sync the app asks to start, to its end; other services are passed over. */
    static Intent sync() {
        AppTest.waitFor("the app to start a sync", () -> {
            Intent next = shadowOf(AppTest.app()).peekNextStartedService();
            for (; next != null && !new ComponentName(AppTest.app(), SynchService.class).equals(next.getComponent());
                 next = shadowOf(AppTest.app()).peekNextStartedService()) {
                shadowOf(AppTest.app()).getNextStartedService();
            }
            return next != null;
        });
        Intent intent = shadowOf(AppTest.app()).getNextStartedService();
        Service service = Robolectric.buildService(SynchService.class, intent).create().startCommand(0, 1).get();
        AppTest.waitFor("the sync to end", () -> shadowOf(service).isStoppedBySelf());
        return intent;
    }

    /** The section title of the task's row. */
    static String section(TasksListAdapter rows, int idTask) {
        for (int position = 0; position < rows.getCount(); position++) {
            if (rows.getItem(position).getIdTask() == idTask) {
                return rows.getSections()[rows.getSectionForPosition(position)];
            }
        }
        return null;
    }

    /** Adds a photo with the screen's image control: the driver picks it in the gallery app. */
    static void addPhoto(TransMainActivity main, View screen) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        gallery.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), gallery);

        screen.findViewById(R.id.btAddPictureBig).performClick();
        // the chooser lists the camera apps first, then the gallery apps
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() - 1);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = File.createTempFile("cmr", ".jpg", main.getCacheDir());
        try (FileOutputStream file = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The task as the server gives it now to the signed-in driver, through the order API the app uses. */
    static JsonObject serverTask(int idOrder, int idTask) throws Exception {
        int idUser = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
        HttpURLConnection c = (HttpURLConnection) new URL("https://php-prod.example/drive/orders/idUser/" + idUser
                + "/orderStatus/1,2,3,4,5/idOrder/" + idOrder).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + Constants.getInstance().getCurrnetUser().getAccessToken());
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            JsonObject order = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("result").getAsJsonArray("data").get(0).getAsJsonObject();
            for (JsonElement task : order.getAsJsonArray("tasks")) {
                if (task.getAsJsonObject().get("idTask").getAsInt() == idTask) {
                    return task.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no task " + idTask);
    }
}
