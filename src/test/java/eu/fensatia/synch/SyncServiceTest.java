package eu.fensatia.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import eu.nortetor.AppTest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.providers.NorteTorStatisticsProvider;
import standin.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.Date;

/** The statistics sync: set up at the app's login, then started as the sync manager starts it. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private static final Uri EVENTS = Uri.parse("content://" + NorteTorStatisticsProvider.AUTHORITY + "/statsEvents");

    @Test
    public void syncUploadsTheStatisticsAndDeletesTheSentRows() throws Exception {
        AppTest.server();
        ((TransMainActivity) AppTest.launch().get()).onLogIn();
        Account account = AppTest.answerLogIn("115-76", "kierowca1");
        assertTrue(ContentResolver.getSyncAutomatically(account, NorteTorStatisticsProvider.AUTHORITY));
        assertEquals(86400, ContentResolver.getPeriodicSyncs(account, NorteTorStatisticsProvider.AUTHORITY).get(0).period);

        DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                new StatsEvents("TransTask", account.name, "Task Event", "User Action", new Date()));
        assertEquals(1, storedEvents());

        // The sync manager binds the declared service and, as the system, starts a sync.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
                .onBind(new Intent("android.content.SyncAdapter")));
        SyncResult[] finished = new SyncResult[1];
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
            }
        }, NorteTorStatisticsProvider.AUTHORITY, account, new Bundle());
        ShadowBinder.setCallingUid(Process.myUid());

        // An event stored while the upload waits for the server's answer (delivered on the main
        // looper, which stays paused until waitFor) was not sent and is kept.
        long end = System.currentTimeMillis() + 60000;
        while (StandInServer.statistics().size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                new StatsEvents("TransTask", account.name, "Task Acceptance", "User Action", new Date()));
        AppTest.waitFor("the sent rows to be deleted", () -> finished[0] != null && storedEvents() < 2);
        assertEquals(1, storedEvents());
        JsonArray received = StandInServer.statistics();
        assertEquals(2, received.size());
        for (int i = 0; i < 2; i++) {
            JsonObject sent = received.get(i).getAsJsonObject();
            if (sent.get("_kind").getAsString().equals("/drive/userstatistics")) {
                assertEquals("115-76", sent.get("transId").getAsString());
            } else {
                JsonObject event = sent.getAsJsonArray("events").get(0).getAsJsonObject();
                assertEquals("Task Event", event.get("eventName").getAsString());
                assertEquals("115-76", event.get("userTransId").getAsString());
            }
        }
    }

    private static int storedEvents() {
        try (Cursor cursor = AppTest.app().getContentResolver().query(EVENTS, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
