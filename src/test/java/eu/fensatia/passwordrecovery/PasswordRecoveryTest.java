package eu.fensatia.passwordrecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;

import eu.dorrario.controls.TransAcceptButton;
import eu.fensatia.FensaTiaLoginActivity;
import eu.fensatia.passwordrecovery.recoverydialog.PasswordRecoveryDialogFragment;
import eu.nortetor.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import trans.transauth.R;

/** Password recovery from the login screen: its link, and the dialog that back opens. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryTest {

    @Test
    public void theLinkOpensRecoveryWhichAsksTheServerAndShowsTheSummary() {
        AppTest.server();
        Activity login = AppTest.loginScreen(null).get();
        login.findViewById(R.id.authPasswordForgetBtn).performClick();
        Activity recovery = AppTest.start(shadowOf(login).getNextStartedActivity()).get();
        assertEquals(PasswordRecoveryActivity.class, recovery.getClass());

        send(recovery, "115-76");
        Intent summary = shadowOf(recovery).getNextStartedActivity();
        assertEquals(PasswordRecoverySummaryActivity.class.getName(), summary.getComponent().getClassName());
        Activity summaryScreen = AppTest.start(summary).get();
        summaryScreen.findViewById(R.id.tbReturn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(summaryScreen).getResultCode());
    }

    @Test
    public void recoveryRefusesAnEmptyFieldAnUnknownUserAndATransIdNotOfTheEmail() {
        AppTest.server();
        Activity recovery = AppTest.start(new Intent(AppTest.app(), PasswordRecoveryActivity.class)).get();
        TextView summary = recovery.findViewById(R.id.tvSummaryValidation);

        send(recovery, " ");
        assertEquals(recovery.getString(R.string.ta_validationRequiredNotEmpty),
                ((TextInputLayout) recovery.findViewById(R.id.input_layout_email)).getError().toString());
        send(recovery, "999-9");
        assertEquals(recovery.getString(R.string.ta_passwordRecoveryUserNotFoundInfo), summary.getText().toString());
        send(recovery, "biuro@transspeed.example");
        assertEquals(recovery.getString(R.string.ta_passwordRecoveryManyTransIdOneEmail),
                ((TextView) recovery.findViewById(R.id.tvInfo)).getText().toString());
        send(recovery, "115-76");
        assertEquals(recovery.getString(R.string.ta_passwordRecoveryTransIdNotConnectedToEmail), summary.getText().toString());
        assertNull(shadowOf(recovery).getNextStartedActivity());

        send(recovery, "115-77");
        assertEquals(PasswordRecoverySummaryActivity.class.getName(),
                shadowOf(recovery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensTheRecoveryDialogWhichChecksTheFieldAndAsksTheServer() {
        AppTest.server();
        FensaTiaLoginActivity login = AppTest.loginScreen(null).get();
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = login.getSupportFragmentManager()
                .findFragmentByTag(PasswordRecoveryDialogFragment.class.getSimpleName()).getView();
        TextInputLayout field = dialog.findViewById(R.id.tilEmail);

        sendFromDialog(dialog, "115 76");
        assertEquals(login.getString(R.string.ta_incorrectTransIdOrPassword), field.getError().toString());
        sendFromDialog(dialog, "999-9");
        assertEquals(login.getString(R.string.ta_passwordRecoveryUserNotFoundInfo), field.getError().toString());
        sendFromDialog(dialog, "jan.kowalski@transspeed.example");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iRecoverySuccess).getVisibility());
    }

    @Test
    public void theRecoveryDialogAnswersAgainAfterTheAppWasLeftWhileItsRequestRan() {
        AppTest.server();
        ActivityController<FensaTiaLoginActivity> controller = AppTest.loginScreen(null);
        FensaTiaLoginActivity login = controller.get();
        login.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = login.getSupportFragmentManager()
                .findFragmentByTag(PasswordRecoveryDialogFragment.class.getSimpleName()).getView();

        ((TextView) dialog.findViewById(R.id.etEmail)).setText("999-9");
        dialog.findViewById(R.id.tabSend).performClick();
        controller.pause().stop();
        long answered = System.currentTimeMillis() + 3000;
        AppTest.waitFor("the answer while the app is left", () -> System.currentTimeMillis() > answered);
        controller.start().resume();

        sendFromDialog(dialog, "115 76");
        assertEquals(login.getString(R.string.ta_incorrectTransIdOrPassword),
                ((TextInputLayout) dialog.findViewById(R.id.tilEmail)).getError().toString());
    }

    private static void send(Activity recovery, String emailOrTransId) {
        ((TextView) recovery.findViewById(R.id.tedLogin)).setText(emailOrTransId);
        TransAcceptButton button = recovery.findViewById(R.id.tbSend);
        button.performClick();
        AppTest.waitFor("the answer to " + emailOrTransId, () -> !button.isLoading());
    }

    private static void sendFromDialog(View dialog, String emailOrTransId) {
        ((TextView) dialog.findViewById(R.id.etEmail)).setText(emailOrTransId);
        TransAcceptButton button = dialog.findViewById(R.id.tabSend);
        button.performClick();
        AppTest.waitFor("the answer to " + emailOrTransId, () -> !button.isLoading());
    }
}
