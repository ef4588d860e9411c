package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.offers.adapters.LoadsTypeAdapterFactory;

import javax.inject.Provider;

import retrofit2.Converter;

/**
 * Factory for the Loads-named converter. Each `get()` obtains a LoadsTypeAdapterFactory from its
 * provider and has NetModule build a Gson converter factory around it. No instance is cached, and
 * a null result throws a NullPointerException.
 */
public final class NetModule_ProvideLoadsGsonConverterFactoryFactory
    implements Factory<Converter.Factory> {
  private final NetModule module;

  private final Provider<LoadsTypeAdapterFactory> jsonAdapterProvider;

  public NetModule_ProvideLoadsGsonConverterFactoryFactory(
      NetModule module, Provider<LoadsTypeAdapterFactory> jsonAdapterProvider) {
    assert module != null;
    this.module = module;
    assert jsonAdapterProvider != null;
    this.jsonAdapterProvider = jsonAdapterProvider;
  }

  @Override
  public Converter.Factory get() {
    // The adapter comes from the provider on each call, so caching of the adapter is decided by
    // whoever built that provider.
    return Preconditions.checkNotNull(
        module.provideLoadsGsonConverterFactory(jsonAdapterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(
      NetModule module, Provider<LoadsTypeAdapterFactory> jsonAdapterProvider) {
    return new NetModule_ProvideLoadsGsonConverterFactoryFactory(module, jsonAdapterProvider);
  }
}
