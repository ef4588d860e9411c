package eu.nortetor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import eu.fensatia.FensaTiaLoginActivity;
import eu.fensatia.FensaTiaService;
import eu.fensatia.TransAuthenticator;
import eu.fensatia.AuthConstants;
import standin.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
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
        long end = System.currentTimeMillis() + 20000;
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

    /** Creates and runs, as Android would, the next service the app asked to start. */
    @SuppressWarnings("unchecked")
    public static Intent runNextStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        if (intent == null) {
            return null;
        }
        try {
            ComponentName component = intent.getComponent();
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return intent;
    }
}
