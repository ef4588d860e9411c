package eu.nortetor.aboutApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.apptentive.android.sdk.Apptentive;

import eu.nortetor.AppTest;
import eu.nortetor.R;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.menu.MainMenuFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutApplicationFragmentTest {

    @Test
    public void showsVersionLinksTutorialAndFeedback() {
        TransMainActivity main = (TransMainActivity) AppTest.launch().get();
        MainMenuFragmentTest.select(main, "About");
        assertTrue(((TextView) main.findViewById(R.id.tvAboutAppVersion)).getText().toString().contains("v1.0"));

        main.findViewById(R.id.tvAboutAppRateApplication).performClick();
        assertEquals("market://details?id=eu.nortetor", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.tvAboutAppFAQ).performClick();
        assertEquals(main.getString(R.string.aboutAppFAQUrl), shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.tvAboutAppTutorial).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WELCOME_SCREEN");
        ViewPager pages = (ViewPager) tutorial.getView().findViewById(R.id.welcomeScreenPager);
        assertEquals(4, pages.getAdapter().getCount());
        pages.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tutorial.dismiss();

        Apptentive.records.clear();
        main.findViewById(R.id.tvAboutAppSendFeedback).performClick();
        assertTrue(Apptentive.records.get(0).startsWith("showMessageCenter"));
    }
}
