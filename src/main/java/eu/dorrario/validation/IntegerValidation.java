/*
 * Accepts only strings of one or more ASCII digits, with no sign, spaces or separators.
 */
package eu.dorrario.validation;

import java.util.regex.Pattern;

public class IntegerValidation extends Validation {

	public IntegerValidation()
	{
		type = Validation.INTEGER;
		pattern = Pattern.compile("^[0-9]+$");
		message = "Niepoprawny format danych";
	}

}
