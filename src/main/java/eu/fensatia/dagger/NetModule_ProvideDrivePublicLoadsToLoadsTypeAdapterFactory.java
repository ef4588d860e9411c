package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.offers.adapters.DrivePublicLoadsToLoadsTypeAdapter;

/**
 * Factory that delegates each `get()` to `NetModule.provideDrivePublicLoadsToLoadsTypeAdapter`,
 * returning a new adapter every time. A null result raises a NullPointerException.
 */
public final class NetModule_ProvideDrivePublicLoadsToLoadsTypeAdapterFactory
    implements Factory<DrivePublicLoadsToLoadsTypeAdapter> {
  private final NetModule module;

  /**
   * The assert guards the module only when assertions are enabled.
   */
  public NetModule_ProvideDrivePublicLoadsToLoadsTypeAdapterFactory(NetModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public DrivePublicLoadsToLoadsTypeAdapter get() {
    return Preconditions.checkNotNull(
        module.provideDrivePublicLoadsToLoadsTypeAdapter(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DrivePublicLoadsToLoadsTypeAdapter> create(NetModule module) {
    return new NetModule_ProvideDrivePublicLoadsToLoadsTypeAdapterFactory(module);
  }
}
