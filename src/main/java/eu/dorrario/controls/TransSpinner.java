/*
 * Spinner that takes part in form validation by passing every IValidationControl method to a
 * ValidatoinControl that each constructor builds for it. Init reads the validation and theSameAs
 * attributes from the TransEditText styleable and registers the spinner as a listener of its own
 * ValidatoinControl, whose success and fail callbacks are passed straight back to it. isValid
 * checks the text of the selected item, and the error state is copied into the drawable state and
 * onto the selected view.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Spinner;

import eu.dorrario.R;
import eu.dorrario.validation.IOnValidationListener;
import eu.dorrario.validation.IValidationControl;
import eu.dorrario.validation.Validation;
import eu.dorrario.validation.ValidationEventArgs;
import eu.dorrario.validation.ValidatoinControl;

import java.util.List;

public class TransSpinner extends Spinner implements IValidationControl {  

	/**
	 * Created before Init in every constructor, because Init writes the XML attributes into it.
	 */
	ValidatoinControl validationMethods;

	public TransSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle, mode);
		validationMethods = new ValidatoinControl(this);
		Init(context, attrs);
	}

	public TransSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		validationMethods = new ValidatoinControl(this);
		Init(context, attrs);
	}

	public TransSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		validationMethods = new ValidatoinControl(this);
		Init(context, attrs);
	}

	public TransSpinner(Context context) {
		super(context);
		validationMethods = new ValidatoinControl(this);
		Init(context, null);
	}
	/**
	 * The mode chooses dialog or dropdown presentation, as in Spinner.
	 */
	public TransSpinner(Context context, int mode) {
        super(context, mode); 
		validationMethods = new ValidatoinControl(this);
		Init(context, null);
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
		View v = getSelectedView();
		// The selected row view gets the same state only when it implements IValidationControl
		// itself; the spinner's own flag is set either way.
		if (v instanceof IValidationControl) {
			((IValidationControl)v).setErrorState(isErrorState);
		}
		validationMethods.setIsErrorState(isErrorState);
		// Rebuilds the drawable state so onCreateDrawableState can add or drop STATE_ERROR.
		refreshDrawableState();
	}
	
	@Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so STATE_ERROR can be merged in without overflowing the
        // array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        // Null if the superclass constructor asks for drawable state before validationMethods is
        // assigned.
        if (validationMethods != null) {
        	if (validationMethods.isErrorState()) {
        		mergeDrawableStates(drawableState, ValidatoinControl.STATE_ERROR);
        	}
        }
        return drawableState;
    }
	
	private void Init(Context context, AttributeSet attrs) {    	

    	if(attrs != null) {
    		// Missing attributes default to 0 for both validation and theSameAs.
    		TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransEditText, 0, 0);
	        try {
	        	validationMethods.setValidation(a.getInt(R.styleable.TransEditText_validation, 0));
	        	validationMethods.setTheSameAsResourceId( a.getResourceId(R.styleable.TransEditText_theSameAs, 0)); 	
	        } finally {
	            a.recycle();
	        }		
    	}
        // Runs with or without attributes, so the spinner always receives its own validation
        // outcomes.
        validationMethods.addOnValidationListener(this);
 	} 
	
	@Override
	protected void onAttachedToWindow () {
		super.onAttachedToWindow();
		// Forwarded after the superclass call, so the delegate runs once the spinner is attached
		// to the window.
		validationMethods.onAttachedToWindow();
	}
	
	@Override
	public boolean isValid() {
		// With no selection an empty string is validated; otherwise the item's toString is used,
		// so a String item validates as itself.
		validationMethods.setToValidate(getSelectedItem() != null? getSelectedItem().toString():"");
		return validationMethods.isValid();
	}

	@Override
	public void onValidationSuccess(Object object,
			ValidationEventArgs e) {
		validationMethods.onValidationSuccess(object, e);
	}

	@Override
	public void onValidationFail(Object object, ValidationEventArgs e) {
		validationMethods.onValidationFail(object, e);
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
}
