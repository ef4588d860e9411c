/*
 * Dagger factory that produces TransIdValidation instances by delegating to the module it was
 * built with. Each get call invokes provideTransIdValidation again, so every call yields a new
 * object. A null result from the module is rejected with an exception instead of being returned.
 */
package eu.dorrario.validation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DIValidationModule_ProvideTransIdValidationFactory implements Factory<TransIdValidation> {

	  private final DIValidationModule module;

	  public DIValidationModule_ProvideTransIdValidationFactory(DIValidationModule module) {
	    assert module != null;
	    this.module = module;
	  }

	  @Override
	  public TransIdValidation get() {
	    return Preconditions.checkNotNull(
	        module.provideTransIdValidation(),
	        "Cannot return null from a non-@Nullable @Provides method");
	  }

	  public static Factory<TransIdValidation> create(DIValidationModule module) {
	    return new DIValidationModule_ProvideTransIdValidationFactory(module);
	  }
	}
