/*
 * Contract for a view that holds validators and listeners, runs them in isValid and shows an error
 * state; as a listener itself, it can also receive validation outcomes.
 */
package eu.dorrario.validation;

import android.view.View;

import java.util.List;

public interface IValidationControl extends IOnValidationListener {
	View getRootView();
	
	boolean isErrorState();
	void setErrorState(boolean value);
	void refreshDrawableState();
	
	void addValidator(Validation value);
	void removeValidator(Validation value);
	void removeAllValidators();
	List<Validation> getValidators();
	
	void addOnValidationListener(IOnValidationListener l);
	void removeOnValidationListener(IOnValidationListener l);
	
	boolean isValid();
}
