package eu.nortetor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import eu.fensatia.FensaTiaLoginActivity;
import eu.fensatia.FensaTiaService;
import eu.fensatia.TransAuthenticator;
import eu.fensatia.AuthConstants;
import eu.nortetor.splash.SplashActivity;
import eu.transmessenger.EventData;
import eu.transmessenger.ISocketEventRemote;
import eu.transmessenger.ISocketEventRemoteCallback;
import standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the host (Android) does around the app in the tests: the stand-in server, the main
 * looper, the account authenticator's login screen and the services the app starts.
 */
public final class AppTest {

    private AppTest() {
    }

    /** The stand-in server, back at its seed data. */
    public static void server() {
        StandInServer.start();
        StandInServer.reset();
    }

    /** Runs the main looper (Volley and Retrofit answer there) until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's account authenticator, as AccountManager gets it by binding FensaTiaService. */
    public static TransAuthenticator authenticator() {
        FensaTiaService service = Robolectric.buildService(FensaTiaService.class).create().get();
        service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        try {
            Field auth = FensaTiaService.class.getDeclaredField("mAuth");
            auth.setAccessible(true);
            return (TransAuthenticator) auth.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The login screen, opened with the intent that the authenticator's addAccount returns. */
    public static ActivityController<FensaTiaLoginActivity> loginScreen(Bundle options) {
        try {
            Bundle result = authenticator().addAccount(null, "eu.trans.old", "Bearer", null, options);
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            return Robolectric.buildActivity(FensaTiaLoginActivity.class, intent).setup();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen as a user would; returns the account it added. */
    public static Account logIn(String transId, String password) {
        ActivityController<FensaTiaLoginActivity> controller = loginScreen(null);
        Activity screen = controller.get();
        ((EditText) screen.findViewById(eu.nortetor.R.id.authLogin)).setText(transId);
        ((EditText) screen.findViewById(eu.nortetor.R.id.authPassword)).setText(password);
        screen.findViewById(eu.nortetor.R.id.authLoginBtn).performClick();
        waitFor("the login screen to finish", screen::isFinishing);
        Account account = AuthConstants.getCurrentAccount(app());
        assertNotNull("no account after login", account);
        controller.pause().stop().destroy();
        return account;
    }

    /**
     * Answers the app's AccountManager.addAccount(..., activity, callback) as Android does: the
     * login screen that the authenticator's intent opens, then the result to the app's callback.
     */
    public static Account answerLogIn(String transId, String password) {
        Account account = logIn(transId, password);
        shadowOf(AccountManager.get(app())).addAuthenticator(AuthConstants.ACCOUNT_TYPE);
        try {
            Field pending = ShadowAccountManager.class.getDeclaredField("pendingAddFuture");
            pending.setAccessible(true);
            assertNotNull("the app asked for no login", pending.get(null));
            ((AccountManagerFuture<?>) pending.get(null)).getResult();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /** Starts the app from the launcher: the splash screen, then the screen it opens when done. */
    public static ActivityController<? extends Activity> launch() {
        return afterSplash(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class));
    }

    /** Starts the splash screen with the intent, then the screen it opens when it is done. */
    public static ActivityController<? extends Activity> afterSplash(Intent intent) {
        Activity splash = start(intent).get();
        waitFor("the splash screen to finish", splash::isFinishing);
        return start(shadowOf(splash).getNextStartedActivity());
    }

    /** Creates, starts and resumes the activity an intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's shared storage: mounted, with 1 GB free. */
    public static void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /**
     * The DownloadManager's part of a download the app queued, as Android does it: the file
     * fetched from its URL to its destination, then ACTION_DOWNLOAD_COMPLETE.
     */
    public static void finishDownload(long id) {
        DownloadManager.Request request = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        try (InputStream in = new URL(download.getUri().toString()).openStream()) {
            long size = Files.copy(in, new File(download.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            download.setTotalSize(size);
            download.setBytesSoFar(size);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        endDownload(download, id, DownloadManager.STATUS_SUCCESSFUL);
    }

    /**
     * The DownloadManager as Android's, whose remove also deletes the download's file, partial or
     * complete (Robolectric's keeps it). Registered in robolectric.properties.
     */
    @Implements(DownloadManager.class)
    public static class AndroidDownloadManager extends ShadowDownloadManager {
        @Implementation
        @Override
        protected int remove(long... ids) {
            for (long id : ids) {
                DownloadManager.Request request = getRequest(id);
                if (request != null) {
                    new File(shadowOf(request).getDestination().getPath()).delete();
                }
            }
            return super.remove(ids);
        }
    }

    /** The DownloadManager's part of a download the app queued that fails: ACTION_DOWNLOAD_COMPLETE with STATUS_FAILED. */
    public static void failDownload(long id) {
        endDownload(shadowOf(shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id)), id, DownloadManager.STATUS_FAILED);
    }

    private static void endDownload(ShadowDownloadManager.ShadowRequest download, long id, int status) {
        download.setStatus(status);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates and runs, as Android would, the next service the app asked to start (an intent with
     * no component goes to the service that the package's intent filters resolve it to).
     */
    @SuppressWarnings("unchecked")
    public static Intent runNextStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        try {
            ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : app().getPackageManager().resolveService(intent, 0).getComponentInfo().getComponentName();
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return intent;
    }

    /** The messenger app, installed, with its service that the app binds to send messages. */
    public static List<EventData> messenger() {
        List<EventData> sent = new ArrayList<>();
        PackageInfo messengerApp = new PackageInfo();
        messengerApp.packageName = "eu.tmapplication";
        shadowOf(app().getPackageManager()).installPackage(messengerApp);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ISocketEventRemote.class.getCanonicalName()).setPackage("eu.tmapplication"),
                new ComponentName("eu.tmapplication", "eu.tmapplication.SocketService"),
                new ISocketEventRemote.Stub() {
                    @Override
                    public void registerSocketEventCallback(ISocketEventRemoteCallback callback) {
                    }

                    @Override
                    public void unregisterSocketEventCallback(ISocketEventRemoteCallback callback) {
                    }

                    @Override
                    public void sendSocketEvent(EventData eventData) {
                        sent.add(eventData);
                    }
                });
        return sent;
    }
}
