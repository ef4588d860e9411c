package eu.nortetor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;
import eu.nortetor.synch.Sync;
import eu.nortetor.synch.SynchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void syncNowRunsTheSync() {
        AppTest.server();
        AppTest.logIn("115-76", "kierowca1");
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        MainMenuFragmentTest.select(main, "Settings");
        shadowOf(AppTest.app()).clearStartedServices();

        main.findViewById(R.id.bt_settings_sync_now).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_settings_synch_time).getVisibility());
        Intent sync = shadowOf(AppTest.app()).peekNextStartedService();
        assertEquals(SynchService.SynchType.NORMAL, sync.getSerializableExtra(SynchService.PARAM_SYNCH_TYPE));
        Sync.runStartedService();
    }
}
