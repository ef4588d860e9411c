/*
 * Drives the recovery dialog. sendEmailTo checks connectivity, then accepts input that passes
 * either the trans-id or the email validator. It starts the model request and maps the result or
 * error to view calls. The view is held weakly and replaced by an empty view on unbind, so output
 * produced while no dialog is bound is discarded. mRequestInProgress outlives rebinding, which
 * lets a newly bound view restore the loading and disabled-input state.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import com.crashlytics.android.Crashlytics;

import eu.sytanor.objects.RestResponse;
import eu.fensatia.AuthConstants;
import eu.dorrario.Log.TransLogger;
import eu.dorrario.validation.EmailValidation;
import eu.dorrario.validation.TransIdValidation;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.functions.Action1;

public class PasswordRecoveryDialogPresenter implements IPasswordRecoveryDialog.Presenter {
    /**
     * Weak so the presenter does not keep a fragment reachable. It points at mEmptyView whenever
     * no view is bound.
     */
    private WeakReference<IPasswordRecoveryDialog.View> mView;
    /**
     * Held strongly here so that a weak reference to it never empties.
     */
    private IPasswordRecoveryDialog.View mEmptyView = new EmptyPasswordRecoveryView();
    private IPasswordRecoveryDialog.Model mModel;
    private EmailValidation mEmailValidation;
    private TransIdValidation mTransIdValidation;
    private boolean mRequestInProgress;

    public PasswordRecoveryDialogPresenter(IPasswordRecoveryDialog.Model mModel,
                                           EmailValidation emailValidation,
                                           TransIdValidation transIdValidation) {
        this.mModel = mModel;
        this.mEmailValidation = emailValidation;
        this.mTransIdValidation = transIdValidation;
        // Starts with the empty view so calls made before the first bind are harmless.
        setEmptyView();
    }

    private IPasswordRecoveryDialog.View getView() {
        return mView.get();
    }

    private void setEmptyView() {
        mView = new WeakReference<>(mEmptyView);
    }

    @Override
    public void bindView(IPasswordRecoveryDialog.View view) {
        // Drops whatever view was bound first. Since unbindView ignores its argument, this just
        // resets to the empty view.
        unbindView(mView.get());
        mView = new WeakReference<>(view);
        // Example: if a request started before a rotation is still running, the new view binds
        // with loading on and input disabled.
        view.setLoadingState(mRequestInProgress);
        view.setInputEnabled(!mRequestInProgress);
    }

    @Override
    public void unbindView(IPasswordRecoveryDialog.View view) {
        // The argument is not compared with the bound view, so unbinding any view clears whichever
        // one is currently bound.
        setEmptyView();
    }

    @Override
    public void destroy() {
    }

    @Override
    public void sendEmailTo(String input) {
        // The connectivity check comes before validation, so with no network even malformed input
        // gets the no-connection message.
        if (mModel.isConnectionActive()) {
            // Trans-id validation runs first, and input valid under either rule is sent unchanged.
            if (mTransIdValidation.isValid(input) || mEmailValidation.isValid(input)) {
                // Set before the request so a view that binds during it sees the loading state.
                mRequestInProgress = true;
                getView().setLoadingState(true);
                getView().setInputEnabled(false);
                // The subscription is not kept, so unbinding does not cancel the request. Its
                // callbacks reach whichever view is bound when they run, or the empty view.
                mModel.sendRecoveryEmailRequestAsync(input).subscribe(new Action1<RestResponse<List<String>>>() {
                    @Override
                    public void call(RestResponse<List<String>> listRestResponse) {
                        if (listRestResponse.isSuccess()) {
                            getView().showSuccessMessage();
                        } else {
                            int statusCode = listRestResponse.getCode();
                            showInvalidStatusMessage(statusCode);
                        }
                        // Cleared after the outcome is shown, in both callbacks, so later binds
                        // restore an idle state.
                        mRequestInProgress = false;
                        getView().setLoadingState(false);
                        getView().setInputEnabled(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        TransLogger.getLogger().e(throwable);
                        Crashlytics.logException(throwable);
                        // Any request error shows the same message as an unrecognised status code,
                        // after it is logged locally and to Crashlytics.
                        getView().showMaintenanceMessage();
                        mRequestInProgress = false;
                        getView().setLoadingState(false);
                        getView().setInputEnabled(true);
                    }
                });
            } else {
                getView().showWrongEmailOrTransIdMessage();
            }
        } else {
            getView().showNoInternetConnectionMessage();
        }

    }

    private void showInvalidStatusMessage(int statusCode) {
        // Example: a MULTI_TRANS_ACCOUNTS code shows the many-users message. Any code other than
        // the two listed falls to the maintenance message.
        switch (statusCode) {
            case AuthConstants.ResponseCodes.MULTI_TRANS_ACCOUNTS:
                getView().showManyUsersToOneEmailMessage();
                break;
            case AuthConstants.ResponseCodes.USER_NOT_FOUND:
                getView().showUserNotFoundMessage();
                break;
            default:
                getView().showMaintenanceMessage();
        }
    }
}
