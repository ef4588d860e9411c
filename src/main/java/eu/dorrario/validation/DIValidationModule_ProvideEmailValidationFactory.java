/*
 * Dagger factory that produces EmailValidation instances by delegating to the module it was built
 * with. Each get call invokes provideEmailValidation again, so every call yields a new object. A
 * null result from the module is rejected with an exception instead of being returned.
 */
package eu.dorrario.validation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DIValidationModule_ProvideEmailValidationFactory implements Factory<EmailValidation> {

	  private final DIValidationModule module;

	  public DIValidationModule_ProvideEmailValidationFactory(DIValidationModule module) {
	    assert module != null;
	    this.module = module;
	  }

	  @Override
	  public EmailValidation get() {
	    return Preconditions.checkNotNull(
	        module.provideEmailValidation(),
	        "Cannot return null from a non-@Nullable @Provides method");
	  }

	  public static Factory<EmailValidation> create(DIValidationModule module) {
	    return new DIValidationModule_ProvideEmailValidationFactory(module);
	  }
}
