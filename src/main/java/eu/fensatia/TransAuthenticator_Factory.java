/*
 * Dagger factory that builds a TransAuthenticator from a Context and an IAuthRequest taken from
 * their providers, then runs the members injector on it before handing it out. Each get() call
 * asks both providers again and creates a new instance.
 */
package eu.fensatia;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import eu.fensatia.utils.IAuthRequest;

import javax.inject.Provider;

/**Fabryka autoryzavtora
 */
public final class TransAuthenticator_Factory implements Factory<TransAuthenticator> {
  private final MembersInjector<TransAuthenticator> transAuthenticatorMembersInjector;
  private final Provider<Context> contextProvider;
  private final Provider<IAuthRequest> authRequestProvider;

  public TransAuthenticator_Factory(
      MembersInjector<TransAuthenticator> transAuthenticatorMembersInjector,
      Provider<Context> contextProvider,
      Provider<IAuthRequest> authRequestProvider) {
    // These asserts run only with Java assertions enabled; without them a null dependency is
    // stored and fails at the first get().
    assert transAuthenticatorMembersInjector != null;
    this.transAuthenticatorMembersInjector = transAuthenticatorMembersInjector;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert authRequestProvider != null;
    this.authRequestProvider = authRequestProvider;
  }

  @Override
  public TransAuthenticator get() {
    // Constructor injection happens first and field injection second, so the object is complete
    // when it is returned.
    return MembersInjectors.injectMembers(
        transAuthenticatorMembersInjector,
        new TransAuthenticator(contextProvider.get(), authRequestProvider.get()));
  }

  public static Factory<TransAuthenticator> create(
      MembersInjector<TransAuthenticator> transAuthenticatorMembersInjector,
      Provider<Context> contextProvider,
      Provider<IAuthRequest> authRequestProvider) {
      return new TransAuthenticator_Factory(
              transAuthenticatorMembersInjector,
              contextProvider,
              authRequestProvider);
  }
}
