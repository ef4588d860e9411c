/*
 * Drives the account-authenticator login screen. It collects an ID and password and sends them
 * through an RxJava request. On code 1 it creates an AccountManager account, stores the tokens,
 * and then fetches the profile through a Retrofit callback. Only then does it hand the account
 * back as the authenticator result and finish. A guest path skips the server and builds a fixed
 * profile locally, and both paths end in addAccount. Dependencies come from a lazily built Dagger
 * component that onCreate injects before any view work. Profile-fetch failures remove the new
 * account again, show a message in the validation summary and unlock the inputs.
 */
package eu.fensatia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import eu.sytanor.objects.RestResponse;
import eu.sytanor.services.auth.objects.LoginData;
import eu.sytanor.services.drive.objects.UserProfileData;
import eu.fensatia.dagger.DaggerLoginComponent;
import eu.fensatia.dagger.DaggerTransAuthenticatorComponent;
import eu.fensatia.dagger.LoginComponent;
import eu.fensatia.dagger.FensaTiaLoginActivityModule;
import eu.fensatia.dagger.TransAuthenticatorComponent;
import eu.fensatia.dagger.TransAuthenticatorModule;
import eu.fensatia.interfaces.IAuthController;
import eu.fensatia.passwordrecovery.PasswordRecoveryActivity;
import eu.fensatia.passwordrecovery.recoverydialog.PasswordRecoveryDialogFragment;
import eu.fensatia.utils.SharedPrefHelper;
import eu.fensatia.utils.UserStatusHelper;
import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransValidationSummary;
import eu.dorrario.library.TransUtility;
import eu.dorrario.statistics.NorteTorStatistics;

import javax.inject.Inject;

import pl.com.meldalia.analytics.RstAnalytics;

import retrofit2.Call;
import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import trans.transauth.R;

/**
 * Login Activity of TransAuthenticator
 */
public class FensaTiaLoginActivity extends AccountAuthenticatorActivity implements IAuthController, View.OnClickListener {
    /**
     * Default for the intent extras and for the guest password; setUserData treats a transID equal
     * to it as no user data.
     */
    private static final String DEFAULT_STRING_VALUE = "";
    TransAcceptButton logInBtn;
    EditText loginEdit;
    TextInputEditText passEdit;
    TextView forgotenPassBtn;
    TransValidationSummary validationsummary;
    TextInputLayout inputLayoutLogin, inputLayoutPassword;
    TransAcceptButton btGuestLogin;
    TextView tvInfo;
    AlertDialog errorDialog;
    private LoginComponent mLoginComponent;
    /**
     * Read from the AUTH_SHOW_GUEST_BUTTON extra; it sets the guest button's visibility and is
     * passed to the recovery dialog on back.
     */
    private boolean mShowGuestButton;
    /**
     * Set to true by setUserData when a non-default ID is filled in, and not reset anywhere in
     * this class.
     */
    private boolean mIsUserDataSet;
    /**
     * Set by onNext to true for any result code other than 1, and cleared again by setUserData
     * with a non-default ID.
     */
    private boolean mFailedToLogIn = false;

    /**
     * Taken from the AUTH_APPLICATION_NAME extra, empty when that key is missing; used only to tag
     * the registration analytics event.
     */
    private String loginScreenRequestedApplicationName;
    @Inject
    protected AccountManager mAccountManager;
    @Inject
    protected SharedPrefHelper mSharedPrefHelper;

    /**
     * Back leaves the screen only when an ID was prefilled and the last server answer was not a
     * failure. Otherwise it opens the password recovery dialog with the current ID text and the
     * guest-button flag.
     */
    @Override
    public void onBackPressed() {
        if (mIsUserDataSet && !mFailedToLogIn)
            super.onBackPressed();
        else {
            PasswordRecoveryDialogFragment passwordRecoveryDialogFragment = PasswordRecoveryDialogFragment.newInstance(mShowGuestButton, loginEdit.getText().toString());
            passwordRecoveryDialogFragment.show(getSupportFragmentManager(), PasswordRecoveryDialogFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run first because setUserData below reads mSharedPrefHelper;
        // getLoginComponent builds the component on its first call.
        getLoginComponent().plus(new FensaTiaLoginActivityModule(this)).inject(this);
        setContentView(R.layout.login_activity);

        logInBtn = (TransAcceptButton) findViewById(R.id.authLoginBtn);
        loginEdit = (EditText) findViewById(R.id.authLogin);
        passEdit = (TextInputEditText) findViewById(R.id.authPassword);
        forgotenPassBtn = (TextView) findViewById(R.id.authPasswordForgetBtn);
        validationsummary = (TransValidationSummary) findViewById(R.id.tvSummaryValidation);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        inputLayoutLogin = (TextInputLayout) findViewById(R.id.input_layout_login);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        btGuestLogin = (TransAcceptButton) findViewById(R.id.btGuestLogin);
        btGuestLogin.setOnClickListener(this);

        // use the default font for the password field
        passEdit.setTypeface(Typeface.DEFAULT);
        // Prefills the ID saved after the last successful login, with an empty password; a
        // non-default saved ID marks user data as set, so back can leave.
        setUserData(mSharedPrefHelper.readTransIdFromSharedPref(), DEFAULT_STRING_VALUE);

        logInBtn.setOnClickListener(this);
        forgotenPassBtn.setOnClickListener(this);

        // Hidden by default; getBoolean also yields false when the key is missing, so the button
        // stays hidden without the extra.
        mShowGuestButton = false;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle data = intent.getExtras();
            if (data != null) {
                String title = data.getString("error_title");
                String message = data.getString("error_message");
                String transId = data.getString("TRANS_ID", DEFAULT_STRING_VALUE);
                String transPassword = data.getString("TRANS_PASSWORD", DEFAULT_STRING_VALUE);
                this.loginScreenRequestedApplicationName = data.getString("AUTH_APPLICATION_NAME", DEFAULT_STRING_VALUE);
                // getInt returns 0 for a missing key, so only an explicit -1 closes the screen.
                // finish() only schedules closing, so the rest of onCreate still runs.
                if (data.getInt("errorCode") == -1) {
                    finish();
                }

                // When an error_title extra is present, the screen shows a non-cancelable dialog
                // and records an unexpected-logout statistic. It then prefills the ID and password
                // passed along with it, which also resets the failed-login flag when the ID is
                // non-default.
                if (!TextUtils.isEmpty(title)) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alertBuilder.setTitle(title).setMessage(message);
                    errorDialog = alertBuilder.create();
                    errorDialog.show();
                    unexpectedLogoutStatistic();
                    setUserData(transId, transPassword);
                }
                mShowGuestButton = data.getBoolean("AUTH_SHOW_GUEST_BUTTON");
            }
        }
        btGuestLogin.setVisibility(mShowGuestButton ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs on every start, so the ID field returns to email-or-ID input. If AuthConstants reports
     * a current account, that account is returned as the authenticator result and the screen
     * closes without any login.
     */
    @Override
    public void onStart() {
        super.onStart();
        wantEmailOrTransId();
        if (AuthConstants.getCurrentAccount(getBaseContext()) != null) {
            // an account already exists, so return it without logging in again
            Bundle loginData = new Bundle();
            loginData.putParcelable("ACCOUNT_OBJECT", AuthConstants.getCurrentAccount(getBaseContext()));
            setAccountAuthenticatorResult(loginData);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    private void unexpectedLogoutStatistic() {
        NorteTorStatistics.addGoogleEvent("Logout", "Unexpected Logout", "Unexpected Logout", 0L);
    }

    /**
     * Method set user data to login controls
     *
     * @param transID       String with Trans ID
     * @param transPassword String with password
     */
    @Override
    public void setUserData(String transID, String transPassword) {
        loginEdit.setText(transID);
        passEdit.setText(transPassword);
        if (!DEFAULT_STRING_VALUE.equals(transID)) {
            mIsUserDataSet = true;
            mFailedToLogIn = false;
        }
    }

    /**
     * Builds the component chain once per activity instance from the application context and
     * caches it; login and requestAccountData reuse the cached component to get their request
     * objects.
     */
    @Override
    public LoginComponent getLoginComponent() {
        if (mLoginComponent == null) {
            TransAuthenticatorComponent transAuthenticatorComponent = DaggerTransAuthenticatorComponent.builder()
                    .transAuthenticatorModule(new TransAuthenticatorModule(getApplicationContext()))
                    .build();
            mLoginComponent = DaggerLoginComponent.builder()
                    .transAuthenticatorComponent(transAuthenticatorComponent)
                    .build();
        }
        return mLoginComponent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hideSoftKeyboard returns early when no view holds focus, so this is a no-op in that
        // case.
        hideSoftKeyboard();
    }

    /**
     * Generic method for click events
     *
     * @param v View which was responded on call
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            if (v.getId() == R.id.authLoginBtn) {
                RstAnalytics.getInstance().registerFunnelAction("login");
                // Both fields must be non-blank. The && short-circuits, so with an empty ID only
                // the ID error is shown and the password is not checked.
                if (validate(loginEdit, inputLayoutLogin, getString(R.string.ta_validationIncorrectUsername)) && validate(passEdit, inputLayoutPassword, getString(R.string.ta_validationIncorrectPassword))) {
                    // Runs before login() so the cleaned text in the field is what gets sent.
                    correctTransId();
                    login();
                }
            } else if (v.getId() == R.id.authPasswordForgetBtn) {
                Intent registerIntent = new Intent(this, PasswordRecoveryActivity.class);
                startActivityForResult(registerIntent, 102);
            } else if (v.getId() == R.id.webRegistration) {
                TransUtility.openUrl(this, getString(R.string.urlTransRegistration));
                // The registration event is sent only when a requesting application name was
                // supplied; the funnel action is recorded either way.
                if (!this.loginScreenRequestedApplicationName.equals(""))
                    RstAnalytics.getInstance().sendEvent(LoginAnalytics.createRegistrationEvent(
                            LoginAnalytics.packageNameToAction(this.loginScreenRequestedApplicationName)));
                RstAnalytics.getInstance().registerFunnelAction("with_registration");
            } else if (v.getId() == R.id.btGuestLogin) {
                RstAnalytics.getInstance().sendEvent(LoginAnalytics.createLoginAsAGuestEvent());
                potentialBuyerStatistics();
                loginAsGuest();
            }
        }
    }

    /**
     * Records the guest funnel step and stores the guest login time only when checkIfKeyExist
     * reports no stored key, so later guest logins keep the earlier value. The profile listener
     * later compares this time with the account's creation time.
     */
    private void potentialBuyerStatistics() {
        RstAnalytics.getInstance().registerFunnelAction("was_guest");
        if (!mSharedPrefHelper.checkIfKeyExist()) {
            long unixMillis = System.currentTimeMillis();
            mSharedPrefHelper.writeGuestLoginDate(unixMillis);
        }
    }

    /**
     * Logs the user in with a guest account and returns it as the authenticator result.
     */
    @Override
    public void loginAsGuest() {
        // The guest account gets a fixed name, an empty password and account type 10, while server
        // logins store 1. There is no server call, so addAccount finishes right away with the
        // locally built profile JSON.
        enableLoadingStateOnButton(btGuestLogin, true);
        UserProfileData guestProfileData = getGuestUserProfileData();
        Account newAccount = new Account("0-0", "eu.trans.old");
        mAccountManager.addAccountExplicitly(newAccount, DEFAULT_STRING_VALUE, null);
        mAccountManager.setUserData(newAccount, "TRANS_ID", guestProfileData.getTransId());
        mAccountManager.setUserData(newAccount, "USERDATA_ACCOUNT_TYPE", String.valueOf(10));
        addAccount(newAccount, (guestProfileData.getFullJson()));
    }

    /**
     * Method return UserProfileData object with some data for Guest User
     *
     * @return Object with data.
     */
    private UserProfileData getGuestUserProfileData() {
        // Builds the profile only from string resources and fixed placeholder values; loginAsGuest
        // stores its full JSON as the account's profile.
        UserProfileData guestProfileData = new UserProfileData();
        guestProfileData.setUserNoLogin(0);
        guestProfileData.setUserNoOffice(0);
        guestProfileData.setUserName(getString(R.string.ta_guestAccountUserName));
        guestProfileData.setUserSurName(getString(R.string.ta_guestAccountUserSurname));
        guestProfileData.setUserPhone("GUEST");
        guestProfileData.setUserEmail("GUEST");
        guestProfileData.setOfficeName("");
        guestProfileData.setOfficeCity("");
        guestProfileData.setOfficeStreet("");
        guestProfileData.setOfficePostcode("");
        guestProfileData.setOfficePhone("");
        guestProfileData.setOfficeEmail("");
        guestProfileData.setOfficeNip("");
        guestProfileData.setOfficeCountry("88");
        guestProfileData.setOfficeBlocked(0);
        guestProfileData.setOfficeAuthorized(0);
        return guestProfileData;
    }

    /**
     * This method login user to application.
     */
    private void login() {
        // Locks the inputs and shows the spinner first. Only the error branches of the subscriber
        // or the profile listener release them, since success finishes the activity.
        enableLoadingStateOnButton(logInBtn, true);
        String login = loginEdit.getText().toString();
        String pass = passEdit.getText().toString();

        // The request runs on the computation scheduler and results arrive on the main thread,
        // which the subscriber needs because it updates views.
        getLoginComponent().getAuthorizationRequests()
                .logInRequest(login, pass)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginResponseSubscriber(pass, login));
    }

    /**
     * Keeps the typed password and ID; the success branch stores the password as the new account's
     * password.
     */
    private class LoginResponseSubscriber extends Subscriber<RestResponse<LoginData>> {

        private final String pass;
        private final String login;

        public LoginResponseSubscriber(String pass, String login) {
            this.pass = pass;
            this.login = login;
        }

        /**
         * All handling happens in onNext or onError.
         */
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            // A transport or processing error shows the connect message, unlocks the inputs, and
            // reports the throwable to Crashlytics and the logger.
            showValidationMessage(R.string.ta_errorMessageUnableToConnect);
            enableLoadingStateOnButton(logInBtn, false);
            Crashlytics.logException(e);
            TransLogger.getLogger().e(e);
        }

        @Override
        public void onNext(RestResponse<LoginData> response) {
            // A response is handled only if it is non-null and either carries data or has a code
            // other than 1. As a result, case 1 always has data to read.
            if (response != null && (response.getData() != null || response.getCode() != 1)) {
                int resultCode = response.getCode();
                // Any code other than 1 counts as a failed login, which makes back open the
                // recovery dialog.
                mFailedToLogIn = resultCode != 1;
                switch (resultCode) {
                    case 1:
                        LoginData loginData = response.getData();
                        // Creates the account under the returned ID with the typed password. It
                        // then stores the bearer token, refresh token, ID, expiry and account type
                        // 1 before requesting the profile. The account is kept only if the profile
                        // check in UserDataTransListener passes.
                        final Account newAccount = new Account(loginData.getTransId(), "eu.trans.old");
                        mAccountManager.addAccountExplicitly(newAccount, pass, null);
                        mAccountManager.setAuthToken(newAccount, "Bearer", loginData.getAccessToken());
                        mAccountManager.setUserData(newAccount, "REFRESH_TOKEN", loginData.getRefreshToken());
                        mAccountManager.setUserData(newAccount, "TRANS_ID", loginData.getTransId());
                        mAccountManager.setUserData(newAccount, "expiration_time", String.valueOf(loginData.getExpiredIn()));
                        mAccountManager.setUserData(newAccount, "USERDATA_ACCOUNT_TYPE", String.valueOf(1));
                        requestAccountData(newAccount, loginData);
                        // Saving the ID here makes onCreate prefill it on the next login screen.
                        mSharedPrefHelper.writeTransIdToSharedPref(loginData.getTransId());
                        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createLoginEvent());
                        break;
                    case 403:
                        showValidationMessage(R.string.ta_incorrectTransIdOrPassword);
                        enableLoadingStateOnButton(logInBtn, false);
                        RstAnalytics.getInstance().registerFunnelAction("login_errors");
                        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createErrorUnsuccessfulLoginEvent("invalid_authorization"));
                        break;
                    // Same message as 403, but reports a different error reason in the analytics
                    // event.
                    case 101:
                        showValidationMessage(R.string.ta_incorrectTransIdOrPassword);
                        enableLoadingStateOnButton(logInBtn, false);
                        RstAnalytics.getInstance().registerFunnelAction("login_errors");
                        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createErrorUnsuccessfulLoginEvent("user_not_found"));
                        break;
                    case 104:
                        showValidationMessage(R.string.ta_userNotAuthorized);
                        enableLoadingStateOnButton(logInBtn, false);
                        RstAnalytics.getInstance().registerFunnelAction("login_errors");
                        RstAnalytics.getInstance().sendEvent(LoginAnalytics.createErrorUnsuccessfulLoginEvent("user_not_authorized"));
                        break;
                    // Code 100 clears both fields and switches the login field to ID-only input
                    // instead of showing a validation message.
                    case 100:
                        wantTransId();
                        enableLoadingStateOnButton(logInBtn, false);
                        break;
                    // Any other code shows a generic connection message and records only a funnel
                    // action, with no error event.
                    default:
                        showValidationMessage(R.string.ta_unableToConnect);
                        enableLoadingStateOnButton(logInBtn, false);
                        RstAnalytics.getInstance().registerFunnelAction("login_errors");
                }
            }
        }
    }

    /**
     * This method requests the user profile data from the server for the given account.
     *
     * @param account   Account the profile data belongs to
     * @param loginData Login data with the access token
     */
    private void requestAccountData(Account account, LoginData loginData) {
        // An empty access token closes the screen and logs the error instead of requesting the
        // profile.
        if (loginData != null && TextUtils.isEmpty(loginData.getAccessToken())) {
            finish();
            TransLogger.getLogger().e("requestAccountData(Bundle loginData) - Empty authToken");
        } else {
            UserDataTransListener listener = new UserDataTransListener(account);
            getLoginComponent().getProfileRequests().getProfileDataAsync(loginData, listener);
        }
    }

    /**
     * Decides whether the account created in onNext is kept. It keeps it only when the profile
     * JSON is non-empty and parses, and the office has paid basic access and is not blocked.
     */
    private class UserDataTransListener implements retrofit2.Callback<RestResponse<UserProfileData>> {
        private final Account account;

        public UserDataTransListener(Account account) {
            this.account = account;
        }

        @Override
        public void onResponse(Call<RestResponse<UserProfileData>> call, Response<RestResponse<UserProfileData>> response) {
            try {
                // A null body, data or JSON here throws, and the catch removes the account and
                // shows the wrong-ID-or-password message.
                String json = response.body().getData().getFullJson();

                if (!json.isEmpty()) {
                    UserProfileDataParser data = UserProfileDataParser.parseProfileData(json);
                    if (data == null) {
                        mAccountManager.removeAccount(account, null, null);
                        showValidationMessage(R.string.ta_unableToConnect);
                        enableLoadingStateOnButton(logInBtn, false);
                    } else if (data.getProfileData().getOfficePaidBasicAccess() == 0 || data.getProfileData().getOfficeBlocked() == 1) {
                        mAccountManager.removeAccount(account, null, null);
                        showValidationMessage(R.string.ta_userNotAuthorized);
                        enableLoadingStateOnButton(logInBtn, false);
                    } else {
                        // addAccount calls finish(), but the remaining statements in this callback
                        // still run.
                        addAccount(account, json);
                        UserStatusHelper.updateUserStatus(getBaseContext(), data.getProfileData());
                        long loginAsAGuestDate = mSharedPrefHelper.readGuestLoginDateFromSharedPref();
                        // A stored guest time that is positive and earlier than the account's
                        // creation time marks a potential buyer. For example, a guest time of 1000
                        // ms with a creation time of 5000 ms passes, while a stored 0 fails the >
                        // 0 test.
                        if (loginAsAGuestDate < data.getProfileData().getCreateTime().getTime() &&
                                loginAsAGuestDate > 0) {
                            RstAnalytics.getInstance().registerFunnelAction("potential_buyer");
                        }
                    }
                } else {
                    mAccountManager.removeAccount(account, null, null);
                    showValidationMessage(R.string.ta_unableToConnect);
                    enableLoadingStateOnButton(logInBtn, false);
                }
            } catch (Exception e) {
                TransLogger.getLogger().e(e);
                mAccountManager.removeAccount(account, null, null);
                showValidationMessage(R.string.ta_incorrectTransIdOrPassword);
                enableLoadingStateOnButton(logInBtn, false);
            }
        }

        @Override
        public void onFailure(Call<RestResponse<UserProfileData>> call, Throwable t) {
            // A network failure removes the new account, shows the connect message and unlocks the
            // inputs.
            mAccountManager.removeAccount(account, null, null);
            showValidationMessage(R.string.ta_unableToConnect);
            enableLoadingStateOnButton(logInBtn, false);
            TransLogger.getLogger().e(t);
        }
    }

    /**
     * This method add account to AccountManager given by system.
     *
     * @param account Account to be added
     */
    private void addAccount(Account account, String profileData) {
        // Stores the profile JSON under the key prifile_json, then returns the account both as the
        // authenticator result and in the activity result before finishing.
        mAccountManager.setUserData(account, "prifile_json", profileData);
        Bundle result = new Bundle();
        result.putParcelable("ACCOUNT_OBJECT", account);
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * This method starts or stops the loading animation on button
     *
     * @param button Animated button
     */
    public void enableLoadingStateOnButton(TransAcceptButton button, boolean isLoading) {
        if (isLoading) {
            button.enableLoadingState();
        } else {
            button.disableLoadingState();
        }
        // Inputs are locked while loading and unlocked again when loading stops.
        enableInputControls(!isLoading);
    }

    /**
     * This method makes login controls focusable and clickable or not.
     */
    private void enableInputControls(boolean enabled) {
        // The null checks let this run before the views are bound; re-enabling also moves focus
        // back to the ID field.
        if (loginEdit != null) {
            loginEdit.setFocusableInTouchMode(enabled);
            loginEdit.setFocusable(enabled);
            if (enabled) {
                loginEdit.requestFocus();
            }
        }
        if (passEdit != null) {
            passEdit.setFocusableInTouchMode(enabled);
            passEdit.setFocusable(enabled);
        }
        if (btGuestLogin != null) {
            btGuestLogin.setClickable(enabled);
        }
        if (logInBtn != null) {
            logInBtn.setClickable(enabled);
        }
    }

    /**
     * This method set focus on view passed as argument
     *
     * @param view View with focus
     */
    private void requestFocus(View view) {
        // The keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Validation email correctness
     */
    private static boolean isValidEmail(String email) {
        // Null or empty input gives false before the pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Validate correctness of field in login controls
     *
     * @param editText       EditText view on which we want to validate
     * @param textInputLayout Layout which shows error message
     * @param msgError       Message for empty input
     * @return Return true if value is correct
     */
    private boolean validate(EditText editText, TextInputLayout textInputLayout, String msgError) {
        boolean isValid = false;
        // Only blank text fails, and whitespace counts as blank. setErrorEnabled(false) clears any
        // earlier error on the layout.
        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(msgError);
            requestFocus(editText);
        } else {
            textInputLayout.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;


    }

    /**
     * Method show message in validation summary control
     *
     * @param id String resource that should be displayed as message
     */
    public void showValidationMessage(int id) {
        // Does nothing if the summary view is not bound.
        if (validationsummary != null) {
            validationsummary.setText(getString(id));
            validationsummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method sets the login input type so the user can enter mail or trans id
     */
    private void wantEmailOrTransId() {
        // Combines the text class with the email-address variation so the keyboard suits both
        // email and ID entry.
        loginEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Method set hints and other text that says user should ONLY use trans id
     */
    public void wantTransId() {
        // Clears both fields and shows the ID-only hint and info text with phone-style input.
        loginEdit.setText("");
        loginEdit.setHint(R.string.ta_passwordRecoveryTransId);
        loginEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        passEdit.setText("");
        tvInfo.setText(R.string.ta_manyTransIdOneEmailInfo);
    }

    /**
     * Hides soft keyboard
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View v = getCurrentFocus();
        if (v == null)
            return;
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * This method corrects TransId given by user.
     */
    private void correctTransId() {
        // Replaces each occurrence of the two given character codes with '-' and trims. The result
        // is written back to the field, so login() reads the corrected text.
        String username = loginEdit.getText().toString()
                .replace((char) 8212, '-')
                .replace((char) 8211, '-')
                .trim();
        loginEdit.setText(username);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With request code 101 and RESULT_OK, the TRANS_ID and PASSWORD extras are read. A
        // non-empty ID fills both fields and logs in at once, skipping validate and
        // correctTransId.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                String login = data.getStringExtra("TRANS_ID");
                String password = data.getStringExtra("PASSWORD");
                if (!TextUtils.isEmpty(login)) {
                    loginEdit.setText(login);
                    passEdit.setText(password);
                    login();
                }
            }
        }
    }
}
