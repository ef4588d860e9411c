package eu.fensatia.synch.dagger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.drive.DriveService;
import eu.fensatia.rest.request.TransStatsRequests;

import javax.inject.Provider;

public final class SynchAdapterModule_ProvideTransStatsRequestsFactory implements Factory<TransStatsRequests> {
  private final SynchAdapterModule module;

  private final Provider<DriveService> driveServiceProvider;

  public SynchAdapterModule_ProvideTransStatsRequestsFactory(
      SynchAdapterModule module, Provider<DriveService> driveServiceProvider) {
    assert module != null;
    this.module = module;
    assert driveServiceProvider != null;
    this.driveServiceProvider = driveServiceProvider;
  }

  @Override
  public TransStatsRequests get() {
    return Preconditions.checkNotNull(
        module.provideTransStatsRequests(driveServiceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TransStatsRequests> create(
      SynchAdapterModule module, Provider<DriveService> driveServiceProvider) {
    return new SynchAdapterModule_ProvideTransStatsRequestsFactory(module, driveServiceProvider);
  }
}
