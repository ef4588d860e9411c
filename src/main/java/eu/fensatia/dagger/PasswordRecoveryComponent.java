package eu.fensatia.dagger;

import dagger.Subcomponent;

import eu.fensatia.passwordrecovery.PasswordRecoveryActivity;

@Subcomponent
public interface PasswordRecoveryComponent {
    void inject(PasswordRecoveryActivity activity);
}
