package eu.fensatia.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TransAuthenticatorModule_ProvideContextFactory implements Factory<Context> {
  private final TransAuthenticatorModule module;

  public TransAuthenticatorModule_ProvideContextFactory(TransAuthenticatorModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(TransAuthenticatorModule module) {
    return new TransAuthenticatorModule_ProvideContextFactory(module);
  }
}
