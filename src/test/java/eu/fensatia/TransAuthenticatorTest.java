package eu.fensatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import eu.nortetor.AppTest;
import eu.nortetor.rest.RequestBroadcastReceiver;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** getAuthToken as AccountManager calls it on the bound authenticator. */
@RunWith(RobolectricTestRunner.class)
public class TransAuthenticatorTest {

    private final AccountManager accounts = AccountManager.get(AppTest.app());

    @Test
    public void getAuthTokenRefreshesOrLogsInAgainAndStoresTheToken() throws Exception {
        AppTest.server();
        Account account = AppTest.logIn("115-76", "kierowca1");
        String first = accounts.peekAuthToken(account, "Bearer");
        String refresh = accounts.getUserData(account, "REFRESH_TOKEN");

        String refreshed = AppTest.authenticator().getAuthToken(null, account, "Bearer", null).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, accounts.peekAuthToken(account, "Bearer"));
        assertNotEquals(refresh, accounts.getUserData(account, "REFRESH_TOKEN"));

        accounts.setUserData(account, "REFRESH_TOKEN", null);
        String again = AppTest.authenticator().getAuthToken(null, account, "Bearer", null).getString(AccountManager.KEY_AUTHTOKEN);
        assertNotEquals(refreshed, again);
        assertEquals(again, accounts.peekAuthToken(account, "Bearer"));
        assertEquals("3600", accounts.getUserData(account, "expiration_time"));
    }

    @Test
    public void anInvalidRefreshTokenIsBroadcastToTheApp() throws Exception {
        AppTest.server();
        Account account = AppTest.logIn("115-76", "kierowca1");
        accounts.setUserData(account, "REFRESH_TOKEN", "no-such-token");
        Bundle[] heard = new Bundle[1];
        LocalBroadcastManager.getInstance(AppTest.app()).registerReceiver(new RequestBroadcastReceiver(b -> heard[0] = b),
                new IntentFilter(RequestBroadcastReceiver.BROADCAST_FILTER));

        assertTrue(AppTest.authenticator().getAuthToken(null, account, "Bearer", null).isEmpty());
        AppTest.waitFor("the broadcast", () -> heard[0] != null);
        assertEquals(account.name, heard[0].getString(RequestBroadcastReceiver.BROADCAST_PARAM_USER));
        assertEquals(RequestBroadcastReceiver.INVALID_REFRESH_TOKEN_TYPE, heard[0].getInt(RequestBroadcastReceiver.BROADCAST_PARAM_TYPE));
    }

    @Test
    public void twoRefreshesAtOnceBothGetTheNewTokenAndKeepTheLogin() throws Exception {
        AppTest.server();
        Account account = AppTest.logIn("115-76", "kierowca1");
        String first = accounts.peekAuthToken(account, "Bearer");
        List<Bundle> heard = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(AppTest.app()).registerReceiver(new RequestBroadcastReceiver(heard::add),
                new IntentFilter(RequestBroadcastReceiver.BROADCAST_FILTER));
        TransAuthenticator volley = AppTest.authenticator();
        TransAuthenticator retrofit = AppTest.authenticator();

        // The Volley and the Retrofit clients ask at once; the server answers neither until both have asked.
        ExecutorService callers = Executors.newFixedThreadPool(2);
        Future<Bundle> one;
        Future<Bundle> other;
        Field drive = StandInServer.class.getDeclaredField("drive");
        drive.setAccessible(true);
        synchronized (drive.get(null)) {
            one = callers.submit(() -> volley.getAuthToken(null, account, "Bearer", null));
            other = callers.submit(() -> retrofit.getAuthToken(null, account, "Bearer", null));
            Thread.sleep(1000);
        }
        String refreshed = one.get().getString(AccountManager.KEY_AUTHTOKEN);
        assertEquals(refreshed, other.get().getString(AccountManager.KEY_AUTHTOKEN));
        callers.shutdown();
        assertNotEquals(first, refreshed);
        assertEquals(refreshed, accounts.peekAuthToken(account, "Bearer"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(heard.isEmpty());
    }
}
