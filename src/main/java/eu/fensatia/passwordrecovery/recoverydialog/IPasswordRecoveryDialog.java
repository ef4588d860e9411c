/*
 * Defines the three roles of the recovery dialog. The view shows outcome messages and the loading
 * or input state. The presenter receives the typed email or trans id. The model reports
 * connectivity and sends the recovery request.
 */
package eu.fensatia.passwordrecovery.recoverydialog;

import eu.sytanor.objects.RestResponse;
import eu.dorrario.library.interfaces.IMvp;

import java.util.List;

import rx.Observable;

public interface IPasswordRecoveryDialog {
    interface View extends IMvp.View {
        void showSuccessMessage();

        void showWrongEmailOrTransIdMessage();

        void showNoInternetConnectionMessage();

        void showUserNotFoundMessage();

        void showManyUsersToOneEmailMessage();

        void showMaintenanceMessage();

        void setLoadingState(boolean isLoading);

        void setInputEnabled(boolean enabled);
    }

    interface Presenter extends IMvp.Presenter<View> {
        /**
         * Receives the raw text from the input field; it may be either an email or a trans id.
         */
        void sendEmailTo(String input);
    }

    interface Model extends IMvp.Model {
        boolean isConnectionActive();

        /**
         * Emits the server response for the given email or trans id. The presenter branches on its
         * success flag and status code.
         */
        Observable<RestResponse<List<String>>> sendRecoveryEmailRequestAsync(String emailOrTransId);
    }
}
