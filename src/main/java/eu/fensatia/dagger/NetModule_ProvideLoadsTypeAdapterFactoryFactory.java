package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.offers.adapters.LoadsTypeAdapterFactory;

/**
 * Factory that calls `NetModule.provideLoadsTypeAdapterFactory` on every `get()`, giving a new
 * LoadsTypeAdapterFactory each time. It raises a NullPointerException if the module returns null.
 */
public final class NetModule_ProvideLoadsTypeAdapterFactoryFactory
    implements Factory<LoadsTypeAdapterFactory> {
  private final NetModule module;

  public NetModule_ProvideLoadsTypeAdapterFactoryFactory(NetModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public LoadsTypeAdapterFactory get() {
    return Preconditions.checkNotNull(
        module.provideLoadsTypeAdapterFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Components obtain this factory through `create` rather than the public constructor.
   */
  public static Factory<LoadsTypeAdapterFactory> create(NetModule module) {
    return new NetModule_ProvideLoadsTypeAdapterFactoryFactory(module);
  }
}
