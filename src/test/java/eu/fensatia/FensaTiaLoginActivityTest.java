package eu.fensatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import eu.dorrario.controls.TransAcceptButton;
import eu.nortetor.AppTest;
import eu.nortetor.library.NorteTorGuestUserActivity;
import eu.nortetor.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trans.transauth.R;

/** The login screen, opened as the authenticator's addAccount intent opens it. */
@RunWith(RobolectricTestRunner.class)
public class FensaTiaLoginActivityTest {

    private final AccountManager accounts = AccountManager.get(AppTest.app());

    @Test
    public void logInAddsTheAccountWithTokensAndProfile() {
        AppTest.server();
        Activity screen = AppTest.loginScreen(null).get();
        logIn(screen, "115-76", "kierowca1");

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Account account = AuthConstants.getCurrentAccount(screen);
        assertEquals("115-76", account.name);
        assertEquals("kierowca1", accounts.getPassword(account));
        assertEquals("115-76", accounts.getUserData(account, "TRANS_ID"));
        assertNotNull(accounts.peekAuthToken(account, "Bearer"));
        assertNotNull(accounts.getUserData(account, "REFRESH_TOKEN"));
        assertEquals("3600", accounts.getUserData(account, "expiration_time"));
        assertEquals("1", accounts.getUserData(account, "USERDATA_ACCOUNT_TYPE"));
        assertTrue(accounts.getUserData(account, "prifile_json").contains("Kowalski"));
    }

    @Test
    public void refusedLoginsShowTheirMessageAndLeaveNoAccount() {
        AppTest.server();
        Activity screen = AppTest.loginScreen(null).get();
        TextView summary = screen.findViewById(R.id.tvSummaryValidation);

        logIn(screen, "115-76", "wrong");
        assertEquals(screen.getString(R.string.ta_incorrectTransIdOrPassword), summary.getText().toString());
        logIn(screen, "999-1", "kierowca1");
        assertEquals(screen.getString(R.string.ta_incorrectTransIdOrPassword), summary.getText().toString());
        logIn(screen, "207-12", "fahrer1");
        assertEquals(screen.getString(R.string.ta_userNotAuthorized), summary.getText().toString());
        assertNull(AuthConstants.getCurrentAccount(screen));

        summary.setText("");
        logIn(screen, "biuro@transspeed.example", "kierowca2");
        assertEquals(screen.getString(R.string.ta_manyTransIdOneEmailInfo), ((TextView) screen.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals("", ((EditText) screen.findViewById(R.id.authLogin)).getText().toString());
        assertEquals("", summary.getText().toString());
        assertNull(AuthConstants.getCurrentAccount(screen));
    }

    @Test
    public void guestLoginAddsTheGuestAccountAndTheAppShowsTheGuestScreen() {
        Bundle options = new Bundle();
        options.putBoolean(AuthConstants.AUTH_SHOW_GUEST_BUTTON, true);
        Activity screen = AppTest.loginScreen(options).get();
        screen.findViewById(R.id.btGuestLogin).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Account account = AuthConstants.getCurrentAccount(screen);
        assertEquals("0-0", account.name);
        assertEquals("10", accounts.getUserData(account, "USERDATA_ACCOUNT_TYPE"));
        assertNull(accounts.peekAuthToken(account, "Bearer"));

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NorteTorGuestUserActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterAForcedLogoutTheLoginScreenShowsTheTransId() throws Exception {
        AppTest.server();
        Account account = AppTest.logIn("115-76", "kierowca1");
        AppTest.launch();
        accounts.setUserData(account, "REFRESH_TOKEN", "no-such-token");
        AppTest.authenticator().getAuthToken(null, account, "Bearer", null);
        AppTest.waitFor("the login screen", () -> shadowOf(accounts).peekNextAddAccountOptions() != null);

        Activity screen = AppTest.loginScreen(shadowOf(accounts).getNextAddAccountOptions()).get();
        assertEquals("115-76", ((EditText) screen.findViewById(R.id.authLogin)).getText().toString());
    }

    private static void logIn(Activity screen, String login, String password) {
        ((EditText) screen.findViewById(R.id.authLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.authPassword)).setText(password);
        TransAcceptButton button = screen.findViewById(R.id.authLoginBtn);
        button.performClick();
        AppTest.waitFor("the answer to " + login, () -> !button.isLoading() || screen.isFinishing());
    }
}
