package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.net.ssl.HostnameVerifier;

/**
 * Factory returning the module's hostname verifier on each `get()`. It checks that the module did
 * not return null.
 */
public final class NetModule_ProvideHostnameVerifierFactory implements Factory<HostnameVerifier> {
  private final NetModule module;

  public NetModule_ProvideHostnameVerifierFactory(NetModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public HostnameVerifier get() {
    return Preconditions.checkNotNull(
        module.provideHostnameVerifier(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HostnameVerifier> create(NetModule module) {
    return new NetModule_ProvideHostnameVerifierFactory(module);
  }
}
