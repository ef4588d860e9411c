/*
 * Checks a value against a pattern supplied by the caller, using the base full-string match and a
 * generic message.
 */
package eu.dorrario.validation;

import java.util.regex.Pattern;

public class RegularExpressionValidation extends Validation 
{
	public RegularExpressionValidation(Pattern pattern)
	{
		type = Validation.REQULAR_EXPRESSION;
		this.pattern = pattern;
		message = "Niepoprawna warto\u015b\u0107";
	}
}
