/*
 * Passes when the value has at least one character left after trimming, so a value made only of
 * spaces fails.
 */
package eu.dorrario.validation;

import java.util.regex.Pattern;

public class RequiredValidation extends Validation {
	public RequiredValidation() {
		type = REQUIERD;
		pattern = Pattern.compile("^\\S+$");
		message = "Prosz\u0119 wype\u0142ni\u0107 warto\u015b\u0107";
	}
	
	@Override
	public boolean isValid(String value)
	{
		return value.trim().length() >=  1;
	}
}
