/*
 * Callback for a failed validation, given the sender and event details.
 */
package eu.dorrario.validation;

public interface IOnValidationFail 
{
	void onValidationFail(Object sender, ValidationEventArgs e);
}
