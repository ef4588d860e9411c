package eu.nortetor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;

import eu.nortetor.AppTest;
import eu.nortetor.sms.SmsService;
import eu.nortetor.synch.SynchReceiver;
import eu.nortetor.synch.SynchStartStopReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.com.meldalia.analytics.RstAnalytics;

@RunWith(RobolectricTestRunner.class)
public class NorteTorApplicationTest {

    @Test
    public void onCreateRegistersReceiversLoadsFunnelsAndStartsSms() {
        Application app = AppTest.app();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(SynchReceiver.RECEIVER_NAME)));
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(SynchStartStopReceiver.RECEIVER_NAME)));
        assertEquals(SmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A funnel of the definitions in the assets: its actions in order send its event.
        RstAnalytics.getInstance().registerFunnelAction("was_guest");
        RstAnalytics.getInstance().registerFunnelAction("login");
        final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        AppTest.waitFor("the funnel's event", () -> firebase.events.stream()
                .anyMatch(event -> event.getKey().equals("login__guest_to_login__was_guest")));
    }
}
