/*
 * Final screen of password recovery. On creation it sends an analytics event and registers the
 * with_password_recovery funnel action. The return button closes it with RESULT_OK, which
 * PasswordRecoveryActivity turns into its own RESULT_OK. On every start it hides the soft keyboard
 * and, if an account already exists, closes with RESULT_CANCELED and the launching intent.
 */
package eu.fensatia.passwordrecovery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import eu.fensatia.AuthConstants;
import eu.fensatia.LoginAnalytics;
import eu.dorrario.controls.TransButton;

import pl.com.meldalia.analytics.RstAnalytics;

import trans.transauth.R;

public class PasswordRecoverySummaryActivity extends Activity implements View.OnClickListener {

    private TransButton tbReturn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_recovery_summary);
        super.setTitle(R.string.ta_passwordRecovery);

        tbReturn = findViewById(R.id.tbReturn);
        tbReturn.setOnClickListener(this);

        // Both analytics calls run in onCreate, so a recreated activity, for example after
        // rotation, reports them again.
        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createPasswordRecoveryFromViewEvent());
        RstAnalytics.getInstance().registerFunnelAction("with_password_recovery");
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (AuthConstants.getCurrentAccount(getBaseContext()) != null) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tbReturn) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
