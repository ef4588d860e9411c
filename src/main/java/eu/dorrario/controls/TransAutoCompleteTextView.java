/*
 * An AutoCompleteTextView that checks its text against rules compiled from a bit-flag validation
 * attribute, plus any Validation objects added at runtime. It registers itself as its first
 * validation listener, so each isValid call switches the custom error drawable state on or off. A
 * theSameAs attribute names another field; on attach, a matching rule for that field is created
 * and replaces the previous one. Listeners receive the failing Validation, or empty arguments on
 * success.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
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

public class TransAutoCompleteTextView extends AutoCompleteTextView implements IValidationControl {

    private boolean isErrorState = false;

    /**
     * Flags from XML, expanded into Validation objects by Validation.compile on every isValid
     * call; 0 means no built-in rules.
     */
    protected int validation;
    protected int theSameAsResourceId;
    private List<Validation> validators;
    private Validation theSameAsValidator;
    private List<IOnValidationListener> validationListeners;

    public TransAutoCompleteTextView(Context context) {
        super(context);
        Init(context, null);
    }

    public TransAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public TransAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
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
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {

        // One extra slot is reserved so that mergeDrawableStates has room to add STATE_ERROR.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

        if (isErrorState) {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

    /**
     * Custom drawable state that lets selectors draw the field differently while validation has
     * failed.
     */
    private static final int[] STATE_ERROR = {
            R.attr.state_error,
    };

    private void Init(Context context, AttributeSet attrs)
    {
        validators = new ArrayList<>();
        validationListeners = new ArrayList<>();

        if (attrs != null) {

            TypedArray a = getContext().getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.TransEditText,
                    0, 0);

            try {
                this.validation = a.getInt(R.styleable.TransEditText_validation, 0);
                this.theSameAsResourceId = a.getResourceId(R.styleable.TransEditText_theSameAs, 0);
            } finally {
                a.recycle();
            }
        }

        // Because the field is the first listener, its error state is updated before any listener
        // added later is called.
        validationListeners.add(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resolved on attach through the root view, because the referenced field can only be found
        // once the hierarchy exists. Only EditText targets get a validator, which replaces the one
        // that the previous attach added.
        if (this.theSameAsResourceId > 0) {
            View v = this.getRootView().findViewById(this.theSameAsResourceId);
            if (v instanceof EditText) {
                // On the first attach the old validator is null and not in the list, so nothing is
                // removed.
                this.removeValidator(this.theSameAsValidator);
                this.theSameAsValidator = ValidationFactory.getInstance().getValidation(Validation.THE_SAME_AS, v);
                this.addValidator(this.theSameAsValidator);
            }
        }
    }

    @Override
    public boolean isValid() {
        // skip validation when nothing is configured
        if ((this.validation < 1)&&(this.validators.size() == 0)) return true;

        boolean result = true;
        Validation validation_failed = null;
        List<Validation> loc_list = new ArrayList<Validation>();
        // A fresh list is built on each call: the compiled flag rules come first, then the added
        // validators.
        List<Validation> validations = Validation.compile(this.validation);
        validations.addAll(this.validators);

        for(Validation v : validations) {
            // Rules run in order, and the loop stops at the first failure, so later rules are not
            // evaluated.
            result = result && v.isValid(this.getText().toString());
            if (!result) {
                validation_failed = v;
                break;
            }
        }

        // propagate fail
        if (!result) {
            // Each listener receives the rule that failed inside its event arguments.
            if (validationListeners.size() > 0) {
                for(IOnValidationFail l : validationListeners) {
                    l.onValidationFail(this, new ValidationEventArgs(validation_failed));
                }
            }
            return false;
        } else if (validationListeners.size() > 0) {
            for(IOnValidationSuccess l : validationListeners) {
                l.onValidationSuccess(this, new ValidationEventArgs());
            }
        }

        return result;
    }

    @Override
    public void onValidationSuccess(Object sender, ValidationEventArgs arg) {
        this.setErrorState(false);
    }

    @Override
    public void onValidationFail(Object sender, ValidationEventArgs arg) {
        this.setErrorState(true);
    }

    @Override
    public void addValidator(Validation v) {
        this.validators.add(v);
    }

    @Override
    public void removeValidator(Validation v) {
        // Only the first matching occurrence is removed if the same validator was added twice.
        if (this.validators.contains(v)) {
            this.validators.remove(v);
        }
    }

    @Override
    public void removeAllValidators() {
        this.validators.clear();
    }

    @Override
    public List<Validation> getValidators() {
        // Returns the live list, so changes made by callers alter which rules isValid runs.
        return this.validators;
    }

    @Override
    public void addOnValidationListener(IOnValidationListener l) {
        this.validationListeners.add(l);
    }

    @Override
    public void removeOnValidationListener(IOnValidationListener l) {
        if (this.validationListeners.contains(l)) {
            this.validationListeners.remove(l);
        }
    }
}
