package eu.fensatia.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.fensatia.utils.SharedPrefHelper;

public final class FensaTiaLoginActivityModule_ProvideSharedPrefHelperFactory implements Factory<SharedPrefHelper> {
  private final FensaTiaLoginActivityModule module;

  public FensaTiaLoginActivityModule_ProvideSharedPrefHelperFactory(FensaTiaLoginActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SharedPrefHelper get() {
    return Preconditions.checkNotNull(
        module.provideSharedPrefHelper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPrefHelper> create(FensaTiaLoginActivityModule module) {
    return new FensaTiaLoginActivityModule_ProvideSharedPrefHelperFactory(module);
  }
}
