/*
 * Fills the fragment's injected presenter field. The constructor stores a presenter provider, and
 * injectMembers takes a presenter from it on each call and writes it directly into the fragment.
 * The direct write works because both classes share a package and the field is not private.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordRecoveryDialogFragment_MembersInjector implements MembersInjector<PasswordRecoveryDialogFragment> {
    private final Provider<IPasswordRecoveryDialog.Presenter> mPresenterProvider;

    public PasswordRecoveryDialogFragment_MembersInjector(Provider<IPasswordRecoveryDialog.Presenter> mPresenterProvider) {
        // Only checked when Java assertions are enabled.
        assert mPresenterProvider != null;
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<PasswordRecoveryDialogFragment> create(Provider<IPasswordRecoveryDialog.Presenter> mPresenterProvider) {
        return new PasswordRecoveryDialogFragment_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(PasswordRecoveryDialogFragment instance) {
        // A null fragment is rejected with an explicit NullPointerException before the provider is
        // asked for anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.mPresenter = mPresenterProvider.get();
    }

    /**
     * Static variant that sets the field from a provider passed in per call, without the null
     * check.
     */
    public static void injectMPresenter(PasswordRecoveryDialogFragment instance, Provider<IPasswordRecoveryDialog.Presenter> mPresenterProvider) {
        instance.mPresenter = mPresenterProvider.get();
    }
}
