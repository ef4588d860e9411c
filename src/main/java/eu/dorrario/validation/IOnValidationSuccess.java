/*
 * Callback for a passed validation, given the sender and event details.
 */
package eu.dorrario.validation;

public interface IOnValidationSuccess 
{
	void onValidationSuccess(Object sender, ValidationEventArgs e);
}
