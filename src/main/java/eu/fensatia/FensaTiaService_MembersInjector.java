/*
 * Dagger members injector that fills FensaTiaService.mAuth from a provider, fetching one
 * TransAuthenticator for each injection.
 */
package eu.fensatia;

import dagger.MembersInjector;

import javax.inject.Provider;

/**Adapter obiektów autowanych
 */
public final class FensaTiaService_MembersInjector implements MembersInjector<FensaTiaService> {
  private final Provider<TransAuthenticator> mAuthProvider;

  public FensaTiaService_MembersInjector(Provider<TransAuthenticator> mAuthProvider) {
    // Java assertions run only when enabled, so otherwise a null provider is stored and fails at
    // the first injection.
    assert mAuthProvider != null;
    this.mAuthProvider = mAuthProvider;
  }

  public static MembersInjector<FensaTiaService> create(Provider<TransAuthenticator> mAuthProvider) {
      return new FensaTiaService_MembersInjector(mAuthProvider);
  }

  @Override
  public void injectMembers(FensaTiaService instance) {
    // A null target fails fast with an explicit message; the static injectMAuth below has no such
    // check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuth = mAuthProvider.get();
  }

  public static void injectMAuth(FensaTiaService instance, Provider<TransAuthenticator> mAuthProvider) {
    instance.mAuth = mAuthProvider.get();
  }
}
