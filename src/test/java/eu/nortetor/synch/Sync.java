package eu.nortetor.synch;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import eu.fensatia.TransAuthenticator;
import eu.nortetor.AppTest;
import eu.nortetor.db.model.Picture;
import eu.nortetor.library.TransMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The host's part around SynchService in the tests: a signed-in user and sync runs to their end. */
public final class Sync {

    private Sync() {
    }

    /** Logs in on the login screen, then opens the main screen, which makes the account's user current. */
    public static void logIn(String transId, String password) {
        AppTest.server();
        AppTest.logIn(transId, password);
        AuthenticatingAccountManager.authenticator = AppTest.authenticator();
        Robolectric.buildActivity(TransMainActivity.class).create();
        shadowOf(AppTest.app()).clearStartedServices();
    }

    /** Sends the app's sync broadcast and runs the service that SynchReceiver starts, to its end. */
    public static void run(SynchService.SynchType type, Bundle parameters) {
        SynchService.start(AppTest.app(), type, parameters);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    /** Runs the SynchService the app asked to start (other services are not this test's) until its worker is done; returns it, for the system to destroy. */
    public static ServiceController<SynchService> runStartedService() {
        Intent intent;
        do {
            intent = shadowOf(AppTest.app()).getNextStartedService();
            assertNotNull("no sync was started", intent);
        } while (intent.getComponent() == null || !SynchService.class.getName().equals(intent.getComponent().getClassName()));
        ServiceController<SynchService> service = Robolectric.buildService(SynchService.class, intent).create().startCommand(0, 1);
        AppTest.waitFor("the sync to end", () -> shadowOf(service.get()).isStoppedBySelf());
        return service;
    }

    /** A photo as the camera screen leaves it: a file and its Picture. */
    public static List<Picture> photo(String name) throws IOException {
        File file = new File(AppTest.app().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Picture picture = new Picture();
        picture.setPath(file.getPath());
        picture.setName(name);
        picture.setDate(new Date());
        return Collections.singletonList(picture);
    }

    /**
     * AccountManager as Android runs it: a token that is not cached (after invalidateAuthToken)
     * is asked of the app's authenticator, and the token it gives is cached.
     */
    @Implements(AccountManager.class)
    public static class AuthenticatingAccountManager extends ShadowAccountManager {
        static TransAuthenticator authenticator;

        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String type, boolean notify) {
            String token = super.blockingGetAuthToken(account, type, notify);
            if (token == null) {
                try {
                    token = authenticator.getAuthToken(null, account, type, null).getString(AccountManager.KEY_AUTHTOKEN);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                if (token != null) {
                    setAuthToken(account, type, token);
                }
            }
            return token;
        }
    }
}
