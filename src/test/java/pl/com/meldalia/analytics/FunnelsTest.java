package pl.com.meldalia.analytics;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import eu.fensatia.passwordrecovery.PasswordRecoverySummaryActivity;
import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.analytics.FunnelReader;
import eu.nortetor.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.meldalia.analytics.funnels.Funnel;

@RunWith(RobolectricTestRunner.class)
public class FunnelsTest {

    private static final String EVENT = "password_recovery__login_after_recovery__with_password_recovery";

    @Test
    public void theRecoveryFunnelKeepsItsStepsOverARestartAndReportsWhenTheUserLogsIn() {
        AppTest.server();
        Activity login = AppTest.loginScreen(null).get();
        ((EditText) login.findViewById(R.id.authLogin)).setText("115-76");
        ((EditText) login.findViewById(R.id.authPassword)).setText("wrong");
        login.findViewById(R.id.authLoginBtn).performClick();
        AppTest.waitFor("the login error saved", () -> progress().equals(steps(true, false, false)));
        Robolectric.buildActivity(PasswordRecoverySummaryActivity.class).setup();
        AppTest.waitFor("the recovery saved", () -> progress().equals(steps(true, true, false)));

        AppTest.app().onCreate(); // the next start of the app, in a new process
        Tracker google = ReflectionHelpers.getField(pl.com.meldalia.analytics.google.GoogleAnalytics.getInstance(), "tracker");
        List<Map.Entry<String, Bundle>> firebase = FirebaseAnalytics.getInstance(AppTest.app()).events;
        firebase.clear();
        AppTest.logIn("115-76", "kierowca1");
        AppTest.waitFor("the funnel's event", () -> progress().equals(steps(false, false, false)));
        AppTest.waitFor("the funnel's event", () -> sent(firebase, google) == 1);
    }

    /** How often the funnel's event reached both sinks. */
    private static int sent(List<Map.Entry<String, Bundle>> firebase, Tracker google) {
        int toFirebase = 0;
        for (Map.Entry<String, Bundle> event : firebase) {
            toFirebase += EVENT.equals(event.getKey()) ? 1 : 0;
        }
        int toGoogle = 0;
        for (Map<String, String> hit : google.hits) {
            toGoogle += EVENT.equals(hit.get("category")) ? 1 : 0;
        }
        return toFirebase == toGoogle ? toGoogle : -1;
    }

    /** The stored progress of the recovery funnel: login_errors, with_password_recovery, login. */
    private static Map<String, Boolean> progress() {
        for (Funnel funnel : new FunnelReader(DatabaseManager.getInstance()).readAll().values()) {
            if (funnel.getActionsCopy().containsKey("with_password_recovery")) {
                return funnel.getActionsCopy();
            }
        }
        return Collections.emptyMap();
    }

    private static Map<String, Boolean> steps(boolean errors, boolean recovery, boolean login) {
        Map<String, Boolean> steps = new LinkedHashMap<>();
        steps.put("login_errors", errors);
        steps.put("with_password_recovery", recovery);
        steps.put("login", login);
        return steps;
    }
}
