/*
 * Dagger module that builds a new EmailValidation or TransIdValidation on every injection request,
 * with no scoping or shared state.
 */
package eu.dorrario.validation;

import dagger.Module;
import dagger.Provides;

@Module
public class DIValidationModule {
	public DIValidationModule() {}
	
	@Provides
	public EmailValidation provideEmailValidation()
	{
		return new EmailValidation();
	}
	
	@Provides
	public TransIdValidation provideTransIdValidation()
	{
		return new TransIdValidation();
	}
}
