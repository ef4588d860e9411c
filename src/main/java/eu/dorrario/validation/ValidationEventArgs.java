package eu.dorrario.validation;

import eu.dorrario.library.EventArgs;

/**
 * Result of a control's validation: carries the validation that failed, or none on success.
 */
public class ValidationEventArgs extends EventArgs {

	private Validation validation;

	public ValidationEventArgs()
	{
	}

	public ValidationEventArgs(Validation failed)
	{
		validation = failed;
	}

	/**
	 * The failed validation's message, or null on success.
	 */
	public String getMessage()
	{
		return validation != null ? validation.getMessage() : null;
	}
}
