/*
 * Shows the password recovery dialog, with an input panel for an email or trans id and a success
 * panel, and serves as the presenter's view. The hosting activity must implement IAuthController.
 * That controller supplies the login component used to inject the presenter in onCreate and
 * receives the outcome: the entered login after success, a guest login, or finish when the dialog
 * closes without success. The presenter is bound in onStart and unbound in onStop. Clicks and
 * dismissals are ignored while the send button shows loading.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import eu.fensatia.LoginAnalytics;
import eu.fensatia.interfaces.IAuthController;
import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.library.TransUtility;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.dorrario.validation.DIValidationModule;

import javax.inject.Inject;

import pl.com.meldalia.analytics.RstAnalytics;

import trans.transauth.R;

public class PasswordRecoveryDialogFragment extends DialogFragment implements
        IPasswordRecoveryDialog.View, View.OnClickListener {
    /**
     * Screen name reported to statistics when the success panel appears.
     */
    private static final String STATISTICS_SUMMARY_SCREEN_NAME = "Password_Recovery_Summary_Dialog";
    /**
     * Host activity cast in onAttach; every exit path of the dialog reports through it.
     */
    private IAuthController mAuthController;

    @Inject
    protected IPasswordRecoveryDialog.Presenter mPresenter;

    private TransAcceptButton tabSend;
    private TransAcceptButton tabGuestLogin;
    private TransAcceptButton tabBack;
    private EditText etEmail;
    private TextInputLayout tilEmail;
    private View iPasswordRecovery;
    private View iRecoverySuccess;

    /**
     * Packs the guest-button flag and a login to prefill into arguments. onCreateView reads these
     * arguments without a null check, so the fragment must be created through this method.
     */
    public static PasswordRecoveryDialogFragment newInstance(boolean showLoginAsGuestButton, String userLogin) {
        Bundle args = new Bundle();
        PasswordRecoveryDialogFragment fragment = new PasswordRecoveryDialogFragment();
        args.putBoolean("AUTH_SHOW_GUEST_BUTTON", showLoginAsGuestButton);
        args.putString("TRANS_ID", userLogin);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast at attach time if the host does not implement IAuthController. The
            // original exception is logged and replaced by one whose message is the host's class
            // name.
            mAuthController = (IAuthController) context;
        } catch (ClassCastException e) {
            TransLogger.getLogger().e(e);
            throw new ClassCastException(context.getClass().getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection needs mAuthController, so it relies on onAttach having run first. It must
        // finish before onStart, which uses mPresenter.
        mAuthController.getLoginComponent().plus(new DIValidationModule(), new DIPasswordRecoveryDialogModule()).inject(this);
        NorteTorStatistics.changeFragment(getActivity(), this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the left icon by looking up the drawable name in the app package at runtime. This
        // relies on the left-icon feature requested in onCreateView, which runs earlier in the
        // lifecycle.
        getDialog().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                TransUtility.getResourceIdByName(getContext().getPackageName(), "drawable",
                        "trans_icon"));
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        android.view.View rootView = inflater.inflate(R.layout.recovery_dialog, container, false);
        iPasswordRecovery = rootView.findViewById(R.id.iPasswordRecovery);
        iRecoverySuccess = rootView.findViewById(R.id.iRecoverySuccess);

        // The input, its error layout and the send button come from the recovery panel; the back
        // button comes from the success panel.
        etEmail = (EditText) iPasswordRecovery.findViewById(R.id.etEmail);
        tilEmail = (TextInputLayout) iPasswordRecovery.findViewById(R.id.tilEmail);
        tabSend = (TransAcceptButton) iPasswordRecovery.findViewById(R.id.tabSend);
        tabGuestLogin = (TransAcceptButton) rootView.findViewById(R.id.tabGuestLogin);
        tabBack = (TransAcceptButton) iRecoverySuccess.findViewById(R.id.tabBack);

        tabBack.setOnClickListener(this);
        tabSend.setOnClickListener(this);
        // Without the flag the guest button is hidden and gets no click listener. The default
        // false also covers a missing key.
        boolean showGuestButton = getArguments().getBoolean("AUTH_SHOW_GUEST_BUTTON", false);
        if (!showGuestButton) {
            tabGuestLogin.setVisibility(View.GONE);
        } else {
            tabGuestLogin.setOnClickListener(this);
        }
        // Prefills the input with the login passed to newInstance, or leaves it empty if none was
        // passed.
        String userLogin = getArguments().getString("TRANS_ID", "");
        etEmail.setText(userLogin);

        getDialog().setTitle(R.string.ta_passwordRecovery);
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding here lets the presenter restore the loading state after a stop, such as a
        // rotation.
        mPresenter.bindView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // After unbinding, presenter output goes to its empty view until the next onStart.
        mPresenter.unbindView(this);
    }

    @Override
    public void showSuccessMessage() {
        // Clears any earlier error before switching from the input panel to the success panel.
        // onDismiss later checks this panel's visibility to decide how the dialog ended.
        tilEmail.setErrorEnabled(false);
        iPasswordRecovery.setVisibility(View.GONE);
        iRecoverySuccess.setVisibility(View.VISIBLE);

        //statistic
        NorteTorStatistics.setAppSeeStartScreen(STATISTICS_SUMMARY_SCREEN_NAME);
        // The success analytics event and funnel step are sent only from here, once per success
        // shown.
        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createPasswordRecoveryFromPopupEvent());
        RstAnalytics.getInstance().registerFunnelAction("with_password_recovery");
    }

    @Override
    public void showWrongEmailOrTransIdMessage() {
        // Each error message is shown as the input layout's error text and replaces any previous
        // one.
        tilEmail.setError(getString(R.string.ta_incorrectTransIdOrPassword));
    }

    @Override
    public void showNoInternetConnectionMessage() {
        tilEmail.setError(getString(R.string.ta_loginNoInternetConnectionInfo));
    }

    @Override
    public void showUserNotFoundMessage() {
        tilEmail.setError(getString(R.string.ta_passwordRecoveryUserNotFoundInfo));
    }

    @Override
    public void showManyUsersToOneEmailMessage() {
        tilEmail.setError(getString(R.string.ta_manyTransIdOneEmailInfo));
    }

    @Override
    public void showMaintenanceMessage() {
        tilEmail.setError(getString(R.string.ta_unableToConnect));
    }

    @Override
    public void setLoadingState(boolean isLoading) {
        // The button's loading flag also gates onClick and onDismiss.
        tabSend.setLoadingState(isLoading);
    }

    @Override
    public void setInputEnabled(boolean enabled) {
        // Disables only the text field; the buttons stay clickable but are ignored while loading.
        etEmail.setEnabled(enabled);
    }

    @Override
    public void onClick(android.view.View v) {
        // Every button is ignored while a request is in progress, so a send cannot be fired twice.
        if (!tabSend.isLoading()) {
            if (v.getId() == R.id.tabSend) {
                mPresenter.sendEmailTo(etEmail.getText().toString());
            } else if (v.getId() == R.id.tabBack) {
                // The back button sits in the success panel, so it only runs after a successful
                // request. It returns the entered login to the controller with an empty second
                // value.
                dismiss();
                mAuthController.setUserData(etEmail.getText().toString(), "");
            } else if (v.getId() == R.id.tabGuestLogin) {
                // Guest login is passed to the controller before the dialog closes.
                mAuthController.loginAsGuest();
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // While a request is loading, a dismissal does nothing here, including not calling the
        // superclass.
        if (!tabSend.isLoading()) {
            // The success panel is visible only after showSuccessMessage, so this branch is the
            // successful exit. super.onDismiss runs only in this branch.
            if (iRecoverySuccess.getVisibility() == View.VISIBLE) {
                mAuthController.setUserData(etEmail.getText().toString(), "");
                super.onDismiss(dialog);
            } else {
                // A dismissal caused by a configuration change is not treated as the user leaving.
                // Otherwise an abandonment is recorded and the host activity is finished.
                if (!mAuthController.isChangingConfigurations()) {
                    RstAnalytics.getInstance().registerFunnelAction("abandonment");
                    mAuthController.finish();
                }
            }
        }
    }
}
