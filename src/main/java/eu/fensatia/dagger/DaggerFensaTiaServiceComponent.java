/*
 * Builds the injector for FensaTiaService from a FensaTiaServiceModule and a parent
 * TransAuthenticatorComponent. Both must be given to the Builder before build, or build throws
 * IllegalStateException. initialize links three providers in a chain: the IAuthRequest forwarded
 * from the parent feeds the module's TransAuthenticator factory, and that factory feeds the
 * members injector used by inject.
 */
package eu.fensatia.dagger;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.fensatia.FensaTiaService;
import eu.fensatia.FensaTiaService_MembersInjector;
import eu.fensatia.TransAuthenticator;
import eu.fensatia.utils.IAuthRequest;

import javax.inject.Provider;

/**
 * Injects FensaTiaService, building its TransAuthenticator from the module and the IAuthRequest
 * supplied by a TransAuthenticatorComponent.
 */
public final class DaggerFensaTiaServiceComponent implements FensaTiaServiceComponent {
  private Provider<IAuthRequest> getAuthRequestsProvider;

  private Provider<TransAuthenticator> provideTransAuthenticatorProvider;

  private MembersInjector<FensaTiaService> fensaTiaServiceMembersInjector;

  private DaggerFensaTiaServiceComponent(Builder builder) {
    // Runs only when JVM assertions are enabled; the private constructor is reached only from
    // Builder.build.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Asks the parent component again on each get and fails with NullPointerException if the
    // parent returns null.
    this.getAuthRequestsProvider =
        new Factory<IAuthRequest>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          public IAuthRequest get() {
            return Preconditions.checkNotNull(
                transAuthenticatorComponent.getAuthRequests(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Not wrapped in a caching provider, so each injection has the module produce the
    // TransAuthenticator anew from a freshly read IAuthRequest.
    this.provideTransAuthenticatorProvider =
        FensaTiaServiceModule_ProvideTransAuthenticatorFactory.create(
            builder.fensaTiaServiceModule, getAuthRequestsProvider);

    this.fensaTiaServiceMembersInjector =
        FensaTiaService_MembersInjector.create(provideTransAuthenticatorProvider);
  }

  @Override
  public void inject(FensaTiaService service) {
    fensaTiaServiceMembersInjector.injectMembers(service);
  }

  public static final class Builder {
    private FensaTiaServiceModule fensaTiaServiceModule;

    private TransAuthenticatorComponent transAuthenticatorComponent;

    private Builder() {}

    public FensaTiaServiceComponent build() {
      // Both checks are needed because the setters only reject null values and cannot tell when a
      // setter was never called.
      if (fensaTiaServiceModule == null) {
        throw new IllegalStateException(
            FensaTiaServiceModule.class.getCanonicalName() + " must be set");
      }
      if (transAuthenticatorComponent == null) {
        throw new IllegalStateException(
            TransAuthenticatorComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFensaTiaServiceComponent(this);
    }

    public Builder fensaTiaServiceModule(FensaTiaServiceModule fensaTiaServiceModule) {
      // Calling this again replaces the earlier module, and only the last one is used by build.
      this.fensaTiaServiceModule = Preconditions.checkNotNull(fensaTiaServiceModule);
      return this;
    }

    public Builder transAuthenticatorComponent(
        TransAuthenticatorComponent transAuthenticatorComponent) {
      this.transAuthenticatorComponent = Preconditions.checkNotNull(transAuthenticatorComponent);
      return this;
    }
  }
}
