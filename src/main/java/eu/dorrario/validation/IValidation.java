/*
 * Contract for one rule that accepts or rejects a string value.
 */
package eu.dorrario.validation;

public interface IValidation {
	public boolean isValid(String data);
}
