package eu.dorrario.validation;

import java.util.regex.Pattern;

public class PasswordValidation extends Validation {

	public PasswordValidation()
	{
		type = Validation.PASSWORD;
		// At least one character and no whitespace.
		pattern = Pattern.compile("^\\S+$");
		message = "Niepoprawne has\u0142o";
	}
}
