/*
 * Acts as a view that ignores every call. The presenter routes its output here whenever no dialog
 * is bound, for example when a request finishes after the fragment has stopped, so it never needs
 * a null check.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

public class EmptyPasswordRecoveryView implements IPasswordRecoveryDialog.View {
    @Override
    public void showSuccessMessage() {

    }

    @Override
    public void showWrongEmailOrTransIdMessage() {

    }

    @Override
    public void showNoInternetConnectionMessage() {

    }

    @Override
    public void showUserNotFoundMessage() {

    }

    @Override
    public void showManyUsersToOneEmailMessage() {

    }

    @Override
    public void showMaintenanceMessage() {

    }

    @Override
    public void setLoadingState(boolean isLoading) {

    }

    @Override
    public void setInputEnabled(boolean enabled) {

    }
}
