/*
 * Password recovery screen. Input is checked locally, then a recovery request goes to
 * RxAuthService on an IO thread, and PasswordRecoverySubscriber handles the result on the main
 * thread. On success it opens PasswordRecoverySummaryActivity with request code 1021 and finishes
 * with RESULT_OK when that screen returns OK. If the server reports several ids for one email, the
 * screen switches to id entry and stores the returned ids as joined text that later input must
 * match. The bSendingInProgress flag keeps one request in flight, and the CompositeSubscription,
 * cleared in onDestroy, stops callbacks after the activity dies.
 */
package eu.fensatia.passwordrecovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.RxAuthService;
import eu.sytanor.services.auth.objects.LoginBody;
import eu.sytanor.utils.Helpers;
import eu.fensatia.AuthConstants;
import eu.fensatia.dagger.DaggerLoginComponent;
import eu.fensatia.dagger.DaggerTransAuthenticatorComponent;
import eu.fensatia.dagger.LoginComponent;
import eu.fensatia.dagger.TransAuthenticatorComponent;
import eu.fensatia.dagger.TransAuthenticatorModule;
import eu.fensatia.dagger.qualifier.AuthQualifier;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransDialog;
import eu.dorrario.controls.TransValidationSummary;

import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import trans.transauth.R;

public class PasswordRecoveryActivity extends Activity implements View.OnClickListener {

    /**
     * Filled in onCreate through getLoginComponent().plus().inject(this), so it must not be used
     * before that call.
     */
    @AuthQualifier
    @Nullable
    @Inject
    protected RxAuthService mAuthService;

    /**
     * Set by a validated tbSend click and reset by the subscriber's onNext or onError; while true,
     * further clicks send nothing.
     */
    private Boolean bSendingInProgress = false;
    private TextInputLayout inputLayoutEmail;
    private TransAcceptButton tbSend;
    private TextView tedLogin;
    private LoginComponent mLoginComponent;

    /**
     * Ids returned for a multi-account email, each followed by ", " (for example "11, 22, ");
     * empty text means isEmailValid accepts any input.
     */
    private String transIdsAssignedToEamil = "";
    /**
     * Holds the request subscription so onDestroy can unsubscribe it and stop callbacks after the
     * activity is gone.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before any view setup so mAuthService is ready; plus() builds the
        // subcomponent from the lazily created LoginComponent.
        getLoginComponent().plus().inject(this);

        super.setTitle(R.string.ta_passwordRecovery);
        setContentView(R.layout.activity_password_recovery);

        tbSend = findViewById(R.id.tbSend);
        tbSend.setOnClickListener(this);
        inputLayoutEmail = findViewById(R.id.input_layout_email);

        tedLogin = findViewById(R.id.tedLogin);
        tedLogin.setText("");
        // The field starts in email mode; wantTransId later switches this same field to
        // phone-style digit entry.
        tedLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(R.string.ta_passwordRecoveryInformation);
    }

    /**
     * Builds the component chain once per activity instance and caches it: a
     * TransAuthenticatorComponent from a module holding the application context, then a
     * LoginComponent on top. Later calls return the cached instance.
     */
    public LoginComponent getLoginComponent() {
        if (mLoginComponent == null) {
            TransAuthenticatorComponent transAuthenticatorComponent =
                    DaggerTransAuthenticatorComponent.builder()
                            .transAuthenticatorModule(new TransAuthenticatorModule(getApplicationContext()))
                            .build();
            mLoginComponent = DaggerLoginComponent
                    .builder()
                    .transAuthenticatorComponent(transAuthenticatorComponent)
                    .build();
        }
        return mLoginComponent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An existing account ends this screen at every start, returning RESULT_CANCELED with the
        // launching intent.
        if (AuthConstants.getCurrentAccount(getBaseContext()) != null) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes any request in flight, so PasswordRecoverySubscriber no longer
        // updates views of this destroyed activity.
        compositeSubscription.clear();
    }

    @Override
    public void onClick(View v) {
        // Validation runs on every click, even while a request is pending, so error messages still
        // refresh; only the send itself is gated by bSendingInProgress.
        if (v.getId() == R.id.tbSend) {
            // sprawdzić czy adres jest prawidłowy
            if (validateEmail()) {
                if (!bSendingInProgress) {
                    bSendingInProgress = true;

                    sendServerRequest();
                }
            }
        }
    }

    /**
     * Whitespace-only input gets the required-field error, and input not among the known ids gets
     * the not-connected error; otherwise the layout error is turned off and true is returned. The
     * untrimmed text is compared, so " 11" fails against a stored id "11".
     */
    private boolean validateEmail() {
        String emailOrTransId = tedLogin.getText().toString();
        boolean validation = false;
        if (tedLogin.getText().toString().trim().isEmpty()) {
            inputLayoutEmail.setError(getString(R.string.ta_validationRequiredNotEmpty));
        } else if (!isEmailValid(emailOrTransId)) {
            inputLayoutEmail.setError(getString(R.string.ta_passwordRecoveryTransIdNotConnectedToEmail));
        } else {
            inputLayoutEmail.setErrorEnabled(false);
            validation = true;
        }

        return validation;
    }

    /**
     * Example: stored text "11, 22, " split on ", " gives [11, 22], because Java drops trailing
     * empty strings. So "22" passes, while "33" fails and also shows the summary message.
     */
    private boolean isEmailValid(String emailOrTransId) {
        boolean validation = false;
        // An empty list means no ids are known yet, so every input passes. Otherwise the input
        // must equal one of the ids in the joined list text.
        if (transIdsAssignedToEamil.length() == 0
                || Arrays.asList(transIdsAssignedToEamil.split(", ")).contains(emailOrTransId)) {
            validation = true;
        } else {
            // On a mismatch the summary control shows the message as well as the layout error that
            // validateEmail sets afterwards.
            TransValidationSummary validationsummary = findViewById(R.id.tvSummaryValidation);
            validationsummary.setText(getString(R.string.ta_passwordRecoveryTransIdNotConnectedToEmail));
            validationsummary.setVisibility(View.VISIBLE);
        }

        return validation;
    }

    /**
     * Sends the raw field text as the first LoginBody argument with the other two null; the
     * subscriber runs on the main thread because of observeOn.
     */
    private void sendServerRequest() {
        tedLogin = findViewById(R.id.tedLogin);
        String emailOrTransId = tedLogin.getText().toString();

        // The button stays in the loading state until onNext or onError calls disableLoadingState.
        tbSend.enableLoadingState();
        compositeSubscription.add(
                mAuthService.recoveryPassword(new LoginBody(emailOrTransId, null, null))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PasswordRecoverySubscriber())
        );
    }

    /**
     * Request code 1021 ties this launch to the check in onActivityResult.
     */
    protected void finalizeRecovery() {
        Intent registerIntent = new Intent(this, PasswordRecoverySummaryActivity.class);
        startActivityForResult(registerIntent, 1021);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result or request code changes nothing here; onStart still closes the screen
        // if an account exists by then.
        if (requestCode == 1021) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Puts a string resource into the summary control and makes it visible; used by the
     * subscriber.
     */
    private void showValidationMessage(int stringId) {
        TransValidationSummary validationsummary = findViewById(R.id.tvSummaryValidation);
        validationsummary.setText(getString(stringId));
        validationsummary.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the field for id entry and empties the id list. The multi-account branch calls this
     * before filling transIdsAssignedToEamil, so reversing that order would wipe the new list.
     */
    private void wantTransId() {
        //     zmienić wprowadzanie na jednoliniowe
        //     zmienić hint
        tedLogin = findViewById(R.id.tedLogin);
        tedLogin.setText("");
        tedLogin.setHint(R.string.ta_passwordRecoveryTransId);
        tedLogin.setInputType(InputType.TYPE_CLASS_PHONE);

        //     zmienić treść informacji
        TextView tvInfo = findViewById(R.id.tvInfo);
        tvInfo.setText(R.string.ta_passwordRecoveryManyTransIdOneEmail);
        //     wyczyścić listę dostępnych identyfikatorów
        transIdsAssignedToEamil = "";
    }

    /**
     * Receives responses on the main thread. onNext and onError both end by clearing the loading
     * state and the in-flight flag, so the user can send again.
     */
    private class PasswordRecoverySubscriber extends Subscriber<RestResponse<List<String>>> {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable t) {
            // If Helpers.isExceptionOfType finds a SocketTimeoutException for t, the
            // unable-to-connect text is shown; any other error shows the no-internet text.
            SocketTimeoutException timeoutException = Helpers.isExceptionOfType(t, SocketTimeoutException.class);
            if (timeoutException != null) {
                showValidationMessage(R.string.ta_unableToConnect);
            } else {
                showValidationMessage(R.string.ta_passwordRecoveryNoInternetConnectionInfo);
            }
            tbSend.disableLoadingState();
            bSendingInProgress = false;
        }

        @Override
        public void onNext(RestResponse<List<String>> response) {
            // odbieranie info o błędzie (101 - nikt nie ma takiego emaila, 100 - wiecej niz jeden identyfikator)
            TextView tvInfo = PasswordRecoveryActivity.this.findViewById(R.id.tvInfo);
            // Success goes straight to the summary screen without reading the response data.
            if (response.isSuccess()) {
                finalizeRecovery();
            } else {
                int responseCode = response.getCode();
                switch (responseCode) {
                    // An invalid token is shown the same way as a connection failure.
                    case AuthConstants.ResponseCodes.INVALID_TOKEN:
                        showValidationMessage(R.string.ta_unableToConnect);
                        break;
                    case AuthConstants.ResponseCodes.USER_NOT_FOUND:
                        TransValidationSummary validationsummary = findViewById(R.id.tvSummaryValidation);
                        validationsummary.setText(getString(R.string.ta_passwordRecoveryUserNotFoundInfo));
                        validationsummary.setVisibility(View.VISIBLE);
                        break;
                    // Several ids share the email, so the screen switches to id entry and then
                    // stores the ids, which the next submission must match. Example: data [11, 22]
                    // gives "11, 22, ".
                    case AuthConstants.ResponseCodes.MULTI_TRANS_ACCOUNTS:
                        wantTransId();
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String transId : response.getData()){
                            stringBuilder.append(transId).append(", ");
                        }
                        transIdsAssignedToEamil = stringBuilder.toString();
                        break;
                    // Any other code restores the original info text and shows the server's
                    // message in an error dialog.
                    default:
                        tvInfo.setText(R.string.ta_passwordRecoveryInformation);
                        // pokazać dialog z info
                        TransDialog dlg = new TransDialog(PasswordRecoveryActivity.this, R.string.ta_errorMessage, response.getMessage());
                        dlg.Show();
                        break;
                }
            }
            // These resets sit after the switch so every branch, success included, releases the
            // button and the flag.
            tbSend.disableLoadingState();
            bSendingInProgress = false;
        }
    }
}
