/*
 * Contract a login screen offers to collaborators: closing, guest login, passing credentials and
 * exposing its LoginComponent.
 */
package eu.fensatia.interfaces;

import eu.fensatia.dagger.LoginComponent;

public interface IAuthController {
    void finish();

    void loginAsGuest();

    boolean isChangingConfigurations();

    void setUserData(String username, String password);

    LoginComponent getLoginComponent();
}
