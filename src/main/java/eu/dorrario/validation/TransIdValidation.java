/*
 * Accepts two runs of digits joined by a single hyphen, such as 123-45.
 */
package eu.dorrario.validation;

import java.util.regex.Pattern;

public class TransIdValidation extends Validation {

	public TransIdValidation()
	{
		type = Validation.TRANS_ID;
		pattern = Pattern.compile("^[0-9]+-[0-9]+$");
		message = "Niepoprawny format transId";
	}
}
