/*
 * Dagger factory for IProfileRequest. Each get call first pulls a DriveService from the injected
 * provider, then passes it to the module's provideProfileRequest and rejects a null result through
 * Preconditions.checkNotNull. The static create method is the entry point that pairs a module with
 * that provider.
 */
package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.drive.DriveService;
import eu.fensatia.utils.IProfileRequest;

import javax.inject.Provider;

public final class TransAuthenticatorModule_ProvideProfileRequestFactory implements Factory<IProfileRequest> {
  private final TransAuthenticatorModule module;
  private final Provider<DriveService> userDataServiceProvider;

  public TransAuthenticatorModule_ProvideProfileRequestFactory(TransAuthenticatorModule module, Provider<DriveService> userDataServiceProvider) {  
    assert module != null;
    this.module = module;
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument
    // surfaces later, in get.
    assert userDataServiceProvider != null;
    this.userDataServiceProvider = userDataServiceProvider;
  }

  @Override
  public IProfileRequest get() {  
    return Preconditions.checkNotNull(
        module.provideProfileRequest(userDataServiceProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IProfileRequest> create(TransAuthenticatorModule module, Provider<DriveService> userDataServiceProvider) {  
    return new TransAuthenticatorModule_ProvideProfileRequestFactory(module, userDataServiceProvider);
  }
}
