/*
 * Joins the failure and success callbacks so one object receives both outcomes.
 */
package eu.dorrario.validation;

public interface IOnValidationListener extends IOnValidationFail, IOnValidationSuccess {

}
