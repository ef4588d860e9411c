/*
 * Dagger members injector that sets the mAuthService field of a PasswordRecoveryActivity from a
 * Provider of RxAuthService. injectMembers rejects a null activity with a NullPointerException
 * before assigning. The static injectMAuthService performs the same field write without that
 * check. Each call asks the provider anew, so whether instances are shared depends on the
 * provider's binding.
 */
package eu.fensatia.passwordrecovery;

import dagger.MembersInjector;

import eu.sytanor.services.auth.RxAuthService;

import javax.inject.Provider;

public final class PasswordRecoveryActivity_MembersInjector
    implements MembersInjector<PasswordRecoveryActivity> {
  private final Provider<RxAuthService> mAuthServiceProvider;

  public PasswordRecoveryActivity_MembersInjector(
      Provider<RxAuthService> mAuthServiceProvider) {  
    assert mAuthServiceProvider != null;
    this.mAuthServiceProvider = mAuthServiceProvider;
  }

  public static MembersInjector<PasswordRecoveryActivity> create(
      Provider<RxAuthService> mAuthServiceProvider) {  
    return new PasswordRecoveryActivity_MembersInjector(mAuthServiceProvider);
  }

  @Override
  public void injectMembers(PasswordRecoveryActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuthService = mAuthServiceProvider.get();
  }

  public static void injectMAuthService(
      PasswordRecoveryActivity instance, Provider<RxAuthService> mAuthServiceProvider) {  
    instance.mAuthService = mAuthServiceProvider.get();
  }
}
