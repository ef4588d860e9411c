/*
 * Dagger factory that supplies the LocalBroadcastManager from a TransAuthenticatorModule. The
 * static create method wraps the module, and each get call asks the module again. A null result is
 * rejected through Preconditions.checkNotNull, which throws NullPointerException with the given
 * message.
 */
package eu.fensatia.dagger;

import android.support.v4.content.LocalBroadcastManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TransAuthenticatorModule_ProvideLocalBroadcastManagerFactory implements Factory<LocalBroadcastManager> {
  private final TransAuthenticatorModule module;

  public TransAuthenticatorModule_ProvideLocalBroadcastManagerFactory(TransAuthenticatorModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public LocalBroadcastManager get() {  
    // Nothing is cached here, so each get call reaches provideLocalBroadcastManager anew.
    return Preconditions.checkNotNull(
        module.provideLocalBroadcastManager(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<LocalBroadcastManager> create(TransAuthenticatorModule module) {  
    return new TransAuthenticatorModule_ProvideLocalBroadcastManagerFactory(module);
  }
}
