/*
 * Accepts 3 to 10 characters that start and end with a digit, with only digits, spaces, dots or
 * hyphens between them; for example 00-950 passes.
 */
package eu.dorrario.validation;

import java.util.regex.Pattern;

public class PostcodeValidation extends Validation{

	public PostcodeValidation()
	{
		type = Validation.POSTCODE;
		message = "Niepoprawny kod pocztowy";
		pattern = Pattern.compile("^[0-9][0-9 .-]*[0-9]$");
		
	}
	
	@Override
	public boolean isValid(String value)
	{
		
		if(value == null || value.length() < 3 || value.length() > 10 || !value.matches(pattern.pattern()))
		return false;
		else 
		return true;
	}
}
