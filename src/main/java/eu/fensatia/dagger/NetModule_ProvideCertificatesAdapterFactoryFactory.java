package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.companyCertificates.adapters.CertificatesAdapterFactory;

/**
 * Factory that calls `NetModule.provideCertificatesAdapterFactory` on every `get()`, so each call
 * produces a new adapter factory. It fails with a NullPointerException if the module returns null.
 */
public final class NetModule_ProvideCertificatesAdapterFactoryFactory
    implements Factory<CertificatesAdapterFactory> {
  private final NetModule module;

  public NetModule_ProvideCertificatesAdapterFactoryFactory(NetModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public CertificatesAdapterFactory get() {
    return Preconditions.checkNotNull(
        module.provideCertificatesAdapterFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The static `create` is the entry point a component uses to obtain this factory.
   */
  public static Factory<CertificatesAdapterFactory> create(NetModule module) {
    return new NetModule_ProvideCertificatesAdapterFactoryFactory(module);
  }
}
