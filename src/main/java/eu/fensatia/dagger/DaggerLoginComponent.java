/*
 * Builds the login dependency graph on top of a parent TransAuthenticatorComponent, the only input
 * the Builder requires. initialize wraps five parent getters in providers that forward each get to
 * the parent. Three plus methods create sub-injectors for the password recovery activity, the
 * login activity and the password recovery dialog fragment. These nested classes read the outer
 * providers directly, so all of them share the same parent component.
 */
package eu.fensatia.dagger;

import android.accounts.AccountManager;
import android.net.ConnectivityManager;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import eu.sytanor.services.auth.RxAuthService;
import eu.fensatia.FensaTiaLoginActivity;
import eu.fensatia.FensaTiaLoginActivity_MembersInjector;
import eu.fensatia.passwordrecovery.PasswordRecoveryActivity;
import eu.fensatia.passwordrecovery.PasswordRecoveryActivity_MembersInjector;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogComponent;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogModule;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogModelFactory;
import eu.fensatia.passwordrecovery.recoverydialog.DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogPresenterFactory;
import eu.fensatia.passwordrecovery.recoverydialog.IPasswordRecoveryDialog;
import eu.fensatia.passwordrecovery.recoverydialog.PasswordRecoveryDialogFragment;
import eu.fensatia.passwordrecovery.recoverydialog.PasswordRecoveryDialogFragment_MembersInjector;
import eu.fensatia.utils.IAuthorizationRequest;
import eu.fensatia.utils.IProfileRequest;
import eu.fensatia.utils.SharedPrefHelper;
import eu.dorrario.network.DINetworkModule;
import eu.dorrario.network.DINetworkModule_ProvideIConnectionVerifierFactory;
import eu.dorrario.network.interfaces.IConnectionVerifier;
import eu.dorrario.validation.DIValidationModule;
import eu.dorrario.validation.DIValidationModule_ProvideEmailValidationFactory;
import eu.dorrario.validation.DIValidationModule_ProvideTransIdValidationFactory;
import eu.dorrario.validation.EmailValidation;
import eu.dorrario.validation.TransIdValidation;

import javax.annotation.Nullable;
import javax.inject.Provider;

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Each provider below is set once in initialize and then reads from the parent on every get,
   * with no caching at this level.
   */
  private Provider<IAuthorizationRequest> getAuthorizationRequestsProvider;

  private Provider<IProfileRequest> getProfileRequestsProvider;

  private Provider<RxAuthService> getRxAuthServiceProvider;

  private Provider<ConnectivityManager> getConnectivityManagerProvider;

  private Provider<AccountManager> getAccountManagerProvider;

  private DaggerLoginComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.getAuthorizationRequestsProvider =
        new Factory<IAuthorizationRequest>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          public IAuthorizationRequest get() {
            return Preconditions.checkNotNull(
                transAuthenticatorComponent.getAuthorizationRequests(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getProfileRequestsProvider =
        new Factory<IProfileRequest>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          public IProfileRequest get() {
            return Preconditions.checkNotNull(
                transAuthenticatorComponent.getProfileRequests(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Unlike the other forwards, this one has no null check, so a null RxAuthService from the
    // parent reaches the password recovery injectors as null.
    this.getRxAuthServiceProvider =
        new Factory<RxAuthService>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          @Nullable
          public RxAuthService get() {
            return transAuthenticatorComponent.getRxAuthService();
          }
        };

    this.getConnectivityManagerProvider =
        new Factory<ConnectivityManager>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          public ConnectivityManager get() {
            return Preconditions.checkNotNull(
                transAuthenticatorComponent.getConnectivityManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.getAccountManagerProvider =
        new Factory<AccountManager>() {
          private final TransAuthenticatorComponent transAuthenticatorComponent =
              builder.transAuthenticatorComponent;

          @Override
          public AccountManager get() {
            return Preconditions.checkNotNull(
                transAuthenticatorComponent.getAccountManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
  }

  /**
   * Passes straight through to the parent on each call, so the result is whatever the parent
   * returns at that moment.
   */
  @Override
  public IAuthorizationRequest getAuthorizationRequests() {
    return getAuthorizationRequestsProvider.get();
  }

  @Override
  public IProfileRequest getProfileRequests() {
    return getProfileRequestsProvider.get();
  }

  /**
   * Each call builds a new dialog sub-injector with its own providers, which share only the outer
   * providers.
   */
  @Override
  public DIPasswordRecoveryDialogComponent plus(
      DIValidationModule incValidationModule, DIPasswordRecoveryDialogModule incVDialogModule) {
    return new DIPasswordRecoveryDialogComponentImpl(incValidationModule, incVDialogModule);
  }

  @Override
  public FensaTiaLoginActivityComponent plus(FensaTiaLoginActivityModule incLAModule) {
    return new FensaTiaLoginActivityComponentImpl(incLAModule);
  }

  @Override
  public PasswordRecoveryComponent plus() {
    return new PasswordRecoveryComponentImpl();
  }

  public static final class Builder {
    private TransAuthenticatorComponent transAuthenticatorComponent;

    private Builder() {}

    public LoginComponent build() {
      // The parent component is the only required input; the setter below rejects null, so this
      // catches only a setter that was never called.
      if (transAuthenticatorComponent == null) {
        throw new IllegalStateException(
            TransAuthenticatorComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    public Builder transAuthenticatorComponent(
        TransAuthenticatorComponent transAuthenticatorComponent) {
      this.transAuthenticatorComponent = Preconditions.checkNotNull(transAuthenticatorComponent);
      return this;
    }
  }

  private final class PasswordRecoveryComponentImpl implements PasswordRecoveryComponent {
    private MembersInjector<PasswordRecoveryActivity> passwordRecoveryActivityMembersInjector;

    private PasswordRecoveryComponentImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The activity is injected with the outer RxAuthService provider and nothing else.
      this.passwordRecoveryActivityMembersInjector =
          PasswordRecoveryActivity_MembersInjector.create(getRxAuthServiceProvider);
    }

    @Override
    public void inject(PasswordRecoveryActivity activity) {
      passwordRecoveryActivityMembersInjector.injectMembers(activity);
    }
  }

  private final class FensaTiaLoginActivityComponentImpl
      implements FensaTiaLoginActivityComponent {
    private final FensaTiaLoginActivityModule fensaTiaLoginActivityModule;

    private Provider<SharedPrefHelper> provideSharedPrefHelperProvider;

    private MembersInjector<FensaTiaLoginActivity> fensaTiaLoginActivityMembersInjector;

    private FensaTiaLoginActivityComponentImpl(
        FensaTiaLoginActivityModule incFensaTiaLoginActivityModule) {
      // Rejects a null module right away, before any provider is built from it.
      this.fensaTiaLoginActivityModule = Preconditions.checkNotNull(incFensaTiaLoginActivityModule);
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes the module's SharedPrefHelper factory run at most once per sub-injector,
      // even when several threads call get at once.
      this.provideSharedPrefHelperProvider =
          DoubleCheck.provider(
              FensaTiaLoginActivityModule_ProvideSharedPrefHelperFactory.create(
                  fensaTiaLoginActivityModule));

      // The account manager comes from the outer provider, so it is read from the parent component
      // at each injection.
      this.fensaTiaLoginActivityMembersInjector =
          FensaTiaLoginActivity_MembersInjector.create(
              provideSharedPrefHelperProvider, getAccountManagerProvider);
    }

    @Override
    public void inject(FensaTiaLoginActivity activity) {
      fensaTiaLoginActivityMembersInjector.injectMembers(activity);
    }
  }

  private final class DIPasswordRecoveryDialogComponentImpl
      implements DIPasswordRecoveryDialogComponent {
    private final DIValidationModule dIValidationModule;

    private final DIPasswordRecoveryDialogModule dIPasswordRecoveryDialogModule;

    private final DINetworkModule dINetworkModule;

    private Provider<IConnectionVerifier> provideIConnectionVerifierProvider;

    private Provider<IPasswordRecoveryDialog.Model> providePasswordRecoveryDialogModelProvider;

    private Provider<EmailValidation> provideEmailValidationProvider;

    private Provider<TransIdValidation> provideTransIdValidationProvider;

    private Provider<IPasswordRecoveryDialog.Presenter>
        providePasswordRecoveryDialogPresenterProvider;

    private MembersInjector<PasswordRecoveryDialogFragment>
        passwordRecoveryDialogFragmentMembersInjector;

    private DIPasswordRecoveryDialogComponentImpl(
        DIValidationModule incDIValidationModule,
        DIPasswordRecoveryDialogModule incDIPasswordRecoveryDialogModule) {
      this.dIValidationModule = Preconditions.checkNotNull(incDIValidationModule);
      this.dIPasswordRecoveryDialogModule = Preconditions.checkNotNull(incDIPasswordRecoveryDialogModule);
      // This module is created here rather than passed in, so callers of plus cannot replace it.
      this.dINetworkModule = new DINetworkModule();
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // The connection verifier is built from the parent's ConnectivityManager through the network
      // module.
      this.provideIConnectionVerifierProvider =
          DINetworkModule_ProvideIConnectionVerifierFactory.create(
              dINetworkModule, getConnectivityManagerProvider);

      // Declared before the presenter because the presenter factory takes this model provider,
      // which needs both the auth service and the verifier.
      this.providePasswordRecoveryDialogModelProvider =
          DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogModelFactory.create(
              dIPasswordRecoveryDialogModule,
              getRxAuthServiceProvider,
              provideIConnectionVerifierProvider);

      this.provideEmailValidationProvider =
          DIValidationModule_ProvideEmailValidationFactory.create(dIValidationModule);

      this.provideTransIdValidationProvider =
          DIValidationModule_ProvideTransIdValidationFactory.create(dIValidationModule);

      // The presenter combines the model with the email and ID validators from the validation
      // module passed to plus.
      this.providePasswordRecoveryDialogPresenterProvider =
          DIPasswordRecoveryDialogModule_ProvidePasswordRecoveryDialogPresenterFactory.create(
              dIPasswordRecoveryDialogModule,
              providePasswordRecoveryDialogModelProvider,
              provideEmailValidationProvider,
              provideTransIdValidationProvider);

      // Only the presenter provider goes into the fragment; the model and validators reach it only
      // through the presenter.
      this.passwordRecoveryDialogFragmentMembersInjector =
          PasswordRecoveryDialogFragment_MembersInjector.create(
              providePasswordRecoveryDialogPresenterProvider);
    }

    @Override
    public void inject(PasswordRecoveryDialogFragment fragment) {
      passwordRecoveryDialogFragmentMembersInjector.injectMembers(fragment);
    }
  }
}
