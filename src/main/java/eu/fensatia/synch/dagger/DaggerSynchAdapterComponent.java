package eu.fensatia.synch.dagger;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.drive.DriveService;
import eu.fensatia.dagger.TransAuthenticatorComponent;
import eu.fensatia.rest.request.TransStatsRequests;
import eu.fensatia.synch.SyncAdapter;
import eu.fensatia.synch.SyncAdapter_MembersInjector;

import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 * Injects SyncAdapter with TransStatsRequests built over the DriveService of a
 * TransAuthenticatorComponent.
 */
public final class DaggerSynchAdapterComponent implements SynchAdapterComponent {
  private Provider<DriveService> getDriveServiceProvider;

  private Provider<TransStatsRequests> provideTransStatsRequestsProvider;

  private MembersInjector<SyncAdapter> syncAdapterMembersInjector;

  private DaggerSynchAdapterComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getDriveServiceProvider =
        new Factory<DriveService>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          @Nullable
          public DriveService get() {
            return transAuthenticatorComponent.getDriveService();
          }
        };

    this.provideTransStatsRequestsProvider =
        SynchAdapterModule_ProvideTransStatsRequestsFactory.create(
            builder.synchAdapterModule, getDriveServiceProvider);

    this.syncAdapterMembersInjector =
        SyncAdapter_MembersInjector.create(provideTransStatsRequestsProvider);
  }

  @Override
  public void inject(SyncAdapter syncAdapter) {
    syncAdapterMembersInjector.injectMembers(syncAdapter);
  }

  public static final class Builder {
    private SynchAdapterModule synchAdapterModule;

    private TransAuthenticatorComponent transAuthenticatorComponent;

    private Builder() {}

    public SynchAdapterComponent build() {
      if (synchAdapterModule == null) {
        this.synchAdapterModule = new SynchAdapterModule();
      }
      if (transAuthenticatorComponent == null) {
        throw new IllegalStateException(
            TransAuthenticatorComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSynchAdapterComponent(this);
    }

    public Builder synchAdapterModule(SynchAdapterModule synchAdapterModule) {
      this.synchAdapterModule = Preconditions.checkNotNull(synchAdapterModule);
      return this;
    }

    public Builder transAuthenticatorComponent(
        TransAuthenticatorComponent transAuthenticatorComponent) {
      this.transAuthenticatorComponent = Preconditions.checkNotNull(transAuthenticatorComponent);
      return this;
    }
  }
}
