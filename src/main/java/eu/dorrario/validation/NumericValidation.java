package eu.dorrario.validation;

import java.util.regex.Pattern;

public class NumericValidation extends Validation {

	public NumericValidation()
	{
		type = Validation.NUMERIC;
		// A number with an optional sign and an optional fraction after a dot or a comma.
		pattern = Pattern.compile("^-?[0-9]+([.,][0-9]+)?$");
		message = "Niepoprawny format danych";
	}
}
