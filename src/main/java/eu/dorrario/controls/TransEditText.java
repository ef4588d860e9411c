/*
 * An EditText that validates its text and shows a custom error drawable state on failure. Init
 * reads the validation setting and a partner view id from attributes and registers the control as
 * its own validation listener. onAttachedToWindow adds a partner validator, and isValid runs the
 * checks compiled from the setting followed by runtime validators against the current text. It
 * notifies all listeners of the first failure or of success, and the control's own listener
 * methods turn that into the error state that onCreateDrawableState exposes.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import eu.dorrario.R;
import eu.dorrario.validation.IOnValidationFail;
import eu.dorrario.validation.IOnValidationListener;
import eu.dorrario.validation.IOnValidationSuccess;
import eu.dorrario.validation.IValidationControl;
import eu.dorrario.validation.Validation;
import eu.dorrario.validation.ValidationEventArgs;
import eu.dorrario.validation.ValidationFactory;

import java.util.ArrayList;
import java.util.List;

public class TransEditText extends EditText implements IValidationControl {

  /**
   * Merged into the drawable state so selectors can style the error case.
   */
  private static final int[] STATE_ERROR = {R.attr.state_error};

  /**
   * Integer from the validation attribute that Validation.compile turns into a list of checks;
   * below 1 means none come from XML.
   */
  protected int validation;
  protected int theSameAsResourceId;

  private boolean isErrorState = false;

  private List<Validation> validators = new ArrayList<Validation>();
  /**
   * Kept so each attach can remove the partner validator it replaces.
   */
  private Validation theSameAsValidator;
  private List<IOnValidationListener> validationListeners = new ArrayList<IOnValidationListener>();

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

  public TransEditText(Context context) {
    super(context);
    Init(context, null);	}

  public TransEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    Init(context, attrs);
  }

  public TransEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Init(context, attrs);
  }

  @Override
  public boolean isErrorState() {
    return isErrorState;
  }

  @Override
  public void setErrorState(boolean isErrorState) {
    this.isErrorState = isErrorState;
    // Makes the framework rebuild the drawable state, so the error look changes at once.
    refreshDrawableState();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved for STATE_ERROR before merging.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isErrorState) {
      mergeDrawableStates(drawableState, STATE_ERROR);
    }
    return drawableState;
  }

  private void Init(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransEditText, 0, 0);
      try {
        validation = a.getInt(R.styleable.TransEditText_validation, 0);
        theSameAsResourceId = a.getResourceId(R.styleable.TransEditText_theSameAs, 0);
      } finally {
        a.recycle();
      }
    }

    // Runs during construction, so the control is the first listener notified.
    this.validationListeners.add(this);
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    // The partner is looked up after attach, when the root view contains it. Whatever view the id
    // finds is wrapped, without the EditText check that TransCheckBox makes, and each attach replaces
    // the validator that the previous attach added.
    if(this.theSameAsResourceId>0)
    {
      View v = getRootView().findViewById(this.theSameAsResourceId);
      this.removeValidator(this.theSameAsValidator);
      this.theSameAsValidator = ValidationFactory.getInstance().getValidation(Validation.THE_SAME_AS, v);
      this.addValidator(this.theSameAsValidator);
    }
  }

  @Override
  public boolean isValid() {
    // Both early exits return true without notifying listeners, so the previous error state stays
    // as it was.
    if (this.validation < 1 &&
            this.validators.size() == 0)
      return true;
    // A disabled field always counts as valid and is skipped by any form check that relies on
    // isValid.
    if (!this.isEnabled())
      return true;
    boolean result = true;
    List<Validation> validations = new ArrayList<Validation>();
    validations = Validation.compile(this.validation);
    validations.addAll(this.validators);
    for (Validation v : validations) {
      if (result) {
        // Every check sees the full current text; the first check that fails ends the loop and is
        // passed to listeners in the event args.
        if (v.isValid(this.getText().toString())) {
          result = true;
        } else {
          result = false;
        }
      }
      if (!result) {
        if (this.validationListeners.size() > 0) {
          for (IOnValidationFail listener : this.validationListeners) {
            listener.onValidationFail(this, new ValidationEventArgs(v));
          }
        }
        return result;
      }
    }
    // Reached only when every check passed, and success is reported with empty event args.
    if (this.validationListeners.size() > 0) {
      for (IOnValidationSuccess listener : this.validationListeners) {
        listener.onValidationSuccess(this, new ValidationEventArgs());
      }
    }
    return result;
  }

  @Override
  public void onValidationSuccess(Object sender, ValidationEventArgs args) {
    this.setErrorState(false);
  }

  @Override
  public void onValidationFail(Object sender, ValidationEventArgs args) {
    this.setErrorState(true);
  }

  @Override
  public void addValidator(Validation validator) {
    this.validators.add(validator);
  }

  @Override
  public void removeValidator(Validation validator) {
    if (this.validators.contains(validator)) {
      this.validators.remove(validator);
    }
  }

  @Override
  public void removeAllValidators() {
    this.validators.clear();
  }

  @Override
  public List<Validation> getValidators() {
    return this.validators;
  }
}
