package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class NetModule_ProvideDefaultGsonConverterFactoryFactory implements Factory<Converter.Factory> {
  private final NetModule module;

  public NetModule_ProvideDefaultGsonConverterFactoryFactory(NetModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    return Preconditions.checkNotNull(
        module.provideDefaultGsonConverterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(NetModule module) {
    return new NetModule_ProvideDefaultGsonConverterFactoryFactory(module);
  }
}
