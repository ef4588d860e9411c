package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.companyCertificates.adapters.CertificatesAdapterFactory;

import javax.inject.Provider;

import retrofit2.Converter;

/**
 * Factory for the Certificates-named converter. Each `get()` takes a CertificatesAdapterFactory
 * from its provider and builds a new Gson converter factory through the module. Nothing is cached
 * here, so repeated calls construct fresh Gson instances.
 */
public final class NetModule_ProvideCertificatesGsonConverterFactoryFactory
    implements Factory<Converter.Factory> {
  private final NetModule module;

  private final Provider<CertificatesAdapterFactory> jsonAdapterProvider;

  public NetModule_ProvideCertificatesGsonConverterFactoryFactory(
      NetModule module, Provider<CertificatesAdapterFactory> jsonAdapterProvider) {
    assert module != null;
    this.module = module;
    assert jsonAdapterProvider != null;
    this.jsonAdapterProvider = jsonAdapterProvider;
  }

  @Override
  public Converter.Factory get() {
    // The module method is not annotated `@Nullable`, so a null result here is treated as an error
    // and throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideCertificatesGsonConverterFactory(jsonAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(
      NetModule module, Provider<CertificatesAdapterFactory> jsonAdapterProvider) {
    return new NetModule_ProvideCertificatesGsonConverterFactoryFactory(module, jsonAdapterProvider);
  }
}
