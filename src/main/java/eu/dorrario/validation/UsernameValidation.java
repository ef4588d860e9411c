package eu.dorrario.validation;

/**
 * 
 * Checks if username is in correct format - it can't be empty, it should look
 * like email or trans ID
 *
 */
public class UsernameValidation extends Validation {

	public UsernameValidation() {
		type = Validation.USERNAME;
		message = "Niepoprawna nazwa u\u017cytkowniak";
	}

	@Override
	public boolean isValid(String value) {
		// Accepts an email address or a transId such as "12-345"; empty input matches neither.
		return ValidationFactory.getInstance().getValidation(Validation.EMAIL).isValid(value)
				|| ValidationFactory.getInstance().getValidation(Validation.TRANS_ID).isValid(value);
	}
}
