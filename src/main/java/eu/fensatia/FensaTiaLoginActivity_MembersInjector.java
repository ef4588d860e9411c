/*
 * Dagger members injector for the login activity. It holds one provider per injected field and, in
 * injectMembers, fills mSharedPrefHelper and mAccountManager from them. A null instance is
 * rejected with a NullPointerException, and the static helpers each set one field from a given
 * provider.
 */
package eu.fensatia;

import android.accounts.AccountManager;

import dagger.MembersInjector;

import eu.fensatia.utils.SharedPrefHelper;

import javax.inject.Provider;

public final class FensaTiaLoginActivity_MembersInjector implements MembersInjector<FensaTiaLoginActivity> {
  private final Provider<SharedPrefHelper> mSharedPrefHelperProvider;
  private final Provider<AccountManager> mAccountManagerProvider;

  public FensaTiaLoginActivity_MembersInjector(
      Provider<SharedPrefHelper> mSharedPrefHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    // The asserts run only with assertions enabled; otherwise a null provider surfaces as a
    // NullPointerException at the first get().
    assert mSharedPrefHelperProvider != null;
    this.mSharedPrefHelperProvider = mSharedPrefHelperProvider;
    assert mAccountManagerProvider != null;
    this.mAccountManagerProvider = mAccountManagerProvider;
  }

  public static MembersInjector<FensaTiaLoginActivity> create(
      Provider<SharedPrefHelper> mSharedPrefHelperProvider,
      Provider<AccountManager> mAccountManagerProvider) {
    return new FensaTiaLoginActivity_MembersInjector(
        mSharedPrefHelperProvider, mAccountManagerProvider);
  }

  @Override
  public void injectMembers(FensaTiaLoginActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are assigned directly, so they must stay non-private in the activity; each call
    // asks the provider again.
    instance.mSharedPrefHelper = mSharedPrefHelperProvider.get();
    instance.mAccountManager = mAccountManagerProvider.get();
  }

  public static void injectMSharedPrefHelper(
      FensaTiaLoginActivity instance, Provider<SharedPrefHelper> mSharedPrefHelperProvider) {
    instance.mSharedPrefHelper = mSharedPrefHelperProvider.get();
  }

  public static void injectMAccountManager(
      FensaTiaLoginActivity instance, Provider<AccountManager> mAccountManagerProvider) {
    instance.mAccountManager = mAccountManagerProvider.get();
  }
}
