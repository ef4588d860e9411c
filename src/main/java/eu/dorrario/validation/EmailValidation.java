/*
 * Email rule that relies on the base full-string match against Android's Patterns.EMAIL_ADDRESS.
 */
package eu.dorrario.validation;

import android.util.Patterns;

public class EmailValidation extends Validation {

	public EmailValidation()
	{
		type = Validation.EMAIL;
		pattern = Patterns.EMAIL_ADDRESS; 
		message = "Niepoprawny format adresu email";
	}
}
