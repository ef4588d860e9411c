/*
 * Validation logic that a custom view delegates to. It holds the owning control, a bit mask of
 * rule types, extra validators, listeners and the text to check. isValid expands the mask into
 * validators, appends the extra ones, stops at the first rule that fails and then tells every
 * listener the outcome. Error state is kept here and pushed to the owning control.
 * onAttachedToWindow adds a rule that compares against a sibling view found by resource id.
 */
package eu.dorrario.validation;

import android.view.View;

import eu.dorrario.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ValidatoinControl implements IValidationControl {

	protected int validation;
	private boolean isErrorState = false;
	public final static int[] STATE_ERROR = { R.attr.state_error };
	private List<Validation> validators = new ArrayList<Validation>();
	private Validation theSameAsValidator;
	private List<IOnValidationListener> validationListeners = new ArrayList<IOnValidationListener>();
	/**
	 * The owning view; isValid casts it to View, so it must be a View.
	 */
	private IValidationControl control;
	
	protected int theSameAsResourceId;
	
	public ValidatoinControl(IValidationControl v)
	{
		control = v;
	}
	

	/**
	 * Must be set by the owner before isValid, since this exact value is what every rule receives.
	 */
	private String toValidate;

	public String getToValidate() {
		return toValidate;
	}

	public void setToValidate(String toValidate) {
		this.toValidate = toValidate;
	}
	
	public int getValidation() {
		return validation;
	}

	public void setValidation(int validation) {
		this.validation = validation;
	}

	public int getTheSameAsResourceId() {
		return theSameAsResourceId;
	}

	public void setTheSameAsResourceId(int theSameAsResourceId) {
		this.theSameAsResourceId = theSameAsResourceId;
        
	}

	@Override
	public void onValidationFail(Object sender, ValidationEventArgs e) 
	{
		setErrorState(true);
	}

	@Override
	public void onValidationSuccess(Object sender, ValidationEventArgs e) 
	{
		setErrorState(false);
	}
	
	@Override
	public boolean isValid()
	{
		boolean result = true;
		// No mask and no extra validators means there is nothing to check, so the control passes
		// without notifying listeners.
		if (validation < 1 && this.validators.size() == 0) {
			return result;
		}
		// A disabled control always passes and notifies no listener, so its error state stays as
		// it was.
		if (!((View) control).isEnabled()) {
			return result;
		}

		List<Validation> validation = new ArrayList<Validation>();
		// A fresh list is built on each call, with the mask's rules first and then the extra
		// validators in the order they were added.
		validation = Validation.compile(getValidation());
        validation.addAll(validators);
		Validation v = null;

        for(Iterator<Validation> iterator = validation.iterator(); iterator.hasNext();)
        {
        	v = iterator.next();
        	// Stops at the first failing rule and leaves v pointing at it, so that rule's message
        	// goes into the failure event; for example, with REQUIERD|EMAIL and a blank value, the
        	// required rule's message is reported.
        	result = (result && v.isValid(getToValidate()));
        	if(!result)
        		break;
        }
		
        if(result)
		{
	        if(validationListeners.size() > 0)
	        {
	        	for(IOnValidationSuccess listener : validationListeners)
	    		{
	        		// A success passes this object as the sender, while a failure passes the
	        		// owning control, which FormValidation casts to View.
	        		listener.onValidationSuccess(this, new ValidationEventArgs());
	    		}
	        }
		}
        else
        {
        	if(validationListeners.size() > 0)
	        {
        		for(IOnValidationFail listener : validationListeners)
	    		{
        			listener.onValidationFail(control, new ValidationEventArgs(v));
	    		}
	        }
        	
        	result = false;
        }
        
		return result;
	}

	/**
	 * The sibling is found through the root view, so the view must be attached; each call replaces
	 * the validator that the previous call added.
	 */
	public void onAttachedToWindow() {
		// A zero or negative id means no sibling comparison is set up.
		if (getTheSameAsResourceId() > 0) {
			View v = control.getRootView().findViewById(getTheSameAsResourceId());
			removeValidator(theSameAsValidator);
			// If no view has that id, v is null and the new rule compares against null, so it
			// rejects the value.
			theSameAsValidator = ValidationFactory.getInstance().getValidation(Validation.THE_SAME_AS, v);
			addValidator(theSameAsValidator);
		}
	}
	
	@Override
	public void addValidator(Validation v) {
		validators.add(v);
	}

	@Override
	public void removeValidator(Validation v) {
		// Removing a validator that is not in the list, such as null on the first attach, does
		// nothing.
		if (validators.contains(v)) {
			validators.remove(v);
		}
	}

	@Override
	public void removeAllValidators() {
		validators.clear();
	}

	@Override
	public List<Validation> getValidators() {
		// Returns the live list, so changes a caller makes affect later isValid calls.
		return validators;
	}

	@Override
	public void addOnValidationListener(IOnValidationListener l) {
		validationListeners.add(l);
	}

	@Override
	public void removeOnValidationListener(IOnValidationListener l) {
		if (validationListeners.contains(l)) {
			validationListeners.remove(l);
		}
	}

	@Override
	public boolean isErrorState() {
		return isErrorState;
	}

	@Override
	public void setErrorState(boolean value) 
	{
		isErrorState = value;
		// Mirrors the flag onto the owning control; setIsErrorState changes only the local flag.
		control.setErrorState(value);
	}
	
	public void setIsErrorState(boolean value) 
	{
		isErrorState = value;
	}

	@Override
	public void refreshDrawableState() {
		control.refreshDrawableState();
	}

	@Override
	public View getRootView() {
		return control.getRootView();
	}
}
