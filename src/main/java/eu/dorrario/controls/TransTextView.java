/*
 * TextView with the same validation wiring as the spinner. Each constructor builds a
 * ValidatoinControl for it, and Init copies the validation and theSameAs XML attributes into it
 * and registers the view as its own listener. Every IValidationControl method is forwarded.
 * isValid validates the current text, and setErrorState stores the flag and refreshes the drawable
 * state so drawables can style the error.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import eu.dorrario.R;
import eu.dorrario.validation.IOnValidationListener;
import eu.dorrario.validation.IValidationControl;
import eu.dorrario.validation.Validation;
import eu.dorrario.validation.ValidationEventArgs;
import eu.dorrario.validation.ValidatoinControl;

import java.util.List;

public class TransTextView extends TextView implements IValidationControl{

	/**
	 * Assigned in each constructor before Init, which depends on it.
	 */
	ValidatoinControl validationMethods;

	// When creating the view in code
	public TransTextView(Context context) {
		super(context);
		validationMethods = new ValidatoinControl(this);
		Init(context, null);
	}

	// When inflating from XML
	public TransTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		validationMethods = new ValidatoinControl(this);
		Init(context, attrs);
	}
	public TransTextView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		validationMethods = new ValidatoinControl(this);
		Init(context, attrs);
	}
	
	/**
	 * Initializes components
	 */
	private void Init(Context context, AttributeSet attrs) {
		
    	if(attrs != null) {
    		// Read from XML
    		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransEditText, 0, 0);
	        try {
	        	validationMethods.setValidation(a.getInt(R.styleable.TransEditText_validation, 0));
	        	validationMethods.setTheSameAsResourceId( a.getResourceId(R.styleable.TransEditText_theSameAs, 0)); 	
	        } finally {
	            a.recycle();
	        }		
    	}
        // Registered even without attributes, so validation outcomes return through
        // onValidationFail and onValidationSuccess to the delegate.
        validationMethods.addOnValidationListener(this);
	}

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one spare slot, which STATE_ERROR fills when the delegate is in error.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Guards against a drawable-state request made during the superclass constructor, before
        // the field is set.
        if (validationMethods != null) {
        	if (validationMethods.isErrorState()) {
        		mergeDrawableStates(drawableState, ValidatoinControl.STATE_ERROR);
        	}
        }
        return drawableState;
    }
    
	@Override
	public void onValidationFail(Object object, ValidationEventArgs e) {
		validationMethods.onValidationFail(object, e);
	}

	@Override
	public void onValidationSuccess(Object object, ValidationEventArgs e) {
		validationMethods.onValidationSuccess(object, e);
	}

	@Override
	public boolean isValid() {
		// The text is copied into the delegate on every call, so validation sees the current
		// content; empty text validates as an empty string.
		validationMethods.setToValidate(this.getText().toString());
		return validationMethods.isValid();
	}

	@Override
	public void addValidator(Validation v) {
		validationMethods.addValidator(v); 
	}

	@Override
	public void removeValidator(Validation v) {
		validationMethods.removeValidator(v); 
	}

	@Override
	public void removeAllValidators() {
		validationMethods.removeAllValidators(); 
	}

	@Override
	public List<Validation> getValidators() {
		return validationMethods.getValidators(); 
	}

	@Override
	public void addOnValidationListener(IOnValidationListener l) {
		validationMethods.addOnValidationListener(l);
	}
	@Override
	public void removeOnValidationListener(IOnValidationListener l) {
		validationMethods.removeOnValidationListener(l); 
	}

	@Override
	public boolean isErrorState() {
		return validationMethods.isErrorState();
	}

	@Override
	public void setErrorState(boolean isErrorState) {
		// Unlike the spinner, nothing is passed to child views; only this view's drawable state
		// changes.
		validationMethods.setIsErrorState(isErrorState);
		refreshDrawableState();
		
	}

}
