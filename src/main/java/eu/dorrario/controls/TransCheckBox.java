/*
 * A CheckBox that validates its checked state, shows a custom error drawable state on failure, and
 * can expand or collapse another view when touched. Init reads the validation setting, a partner
 * view id and an animation target from attributes, registers the control as its own validation
 * listener, and becomes its own touch listener only when a target is set. isValid runs the checks
 * compiled from the validation setting followed by validators added at runtime, including the
 * partner check that onAttachedToWindow installs. It notifies all listeners of the first failure
 * or of success, which sets the error state that onCreateDrawableState exposes to drawables.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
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

public class TransCheckBox extends CheckBox implements IValidationControl, View.OnTouchListener {

    /**
     * Merged into the drawable state so selectors can style the error case.
     */
    private static final int[] STATE_ERROR = {R.attr.state_error};
    /**
     * The value validators see when the box is checked; an unchecked box passes an empty string.
     */
    public static final String VALIDATION_CHECKED = "true";

    /**
     * Integer from the validation attribute that Validation.compile turns into a list of checks;
     * below 1 means no checks come from XML.
     */
    protected int validation;
    protected int theSameAsResourceId;
    /**
     * Id of the view that onTouch expands or collapses; 0 means no touch handling is installed.
     */
    protected int animationTarget;

    private boolean isErrorState = false;

    private List<Validation> validators = new ArrayList<Validation>();
    /**
     * Kept so a later attach can remove the partner validator it replaces.
     */
    private Validation theSameAsValidator;
    private List<IOnValidationListener> validationListeners = new ArrayList<IOnValidationListener>();

    private TransControlAnimations animations = new TransControlAnimations();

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

    public TransCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    public TransCheckBox(Context context) {
        this(context, null);
    }

    public TransCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    @Override
    public boolean isErrorState() {
        return isErrorState;
    }

    @Override
    public void setErrorState(boolean isErrorState) {
        this.isErrorState = isErrorState;
        // Makes the framework call onCreateDrawableState again, so the error look appears or
        // clears right away.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so merging STATE_ERROR has room in the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isErrorState) {
            mergeDrawableStates(drawableState, STATE_ERROR);
        }
        return drawableState;
    }

    private void Init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Uses the TransEditText styleable, so the same attribute names configure both
            // controls.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TransEditText, 0, 0);
            try {
                validation = a.getInt(R.styleable.TransEditText_validation, 0);
                theSameAsResourceId = a.getResourceId(R.styleable.TransEditText_theSameAs, 0);
                animationTarget = a.getResourceId(R.styleable.TransEditText_animationTarget, 0);
            } finally {
                a.recycle();
            }
        }

        // Init runs in the constructor, so the control is the first listener notified and its
        // error state updates before any listener added later.
        this.validationListeners.add(this);
        if (this.animationTarget > 0) {
            this.setOnTouchListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The partner view is looked up after attach, because the root view only holds it then.
        // Each attach replaces the TheSameAsValidation that the previous attach added.
        if (this.theSameAsResourceId > 0) {
            View v = getRootView().findViewById(this.theSameAsResourceId);
            if (v instanceof EditText) {
                // On the first attach the previous validator is null, which the list does not
                // contain, so nothing is removed.
                this.removeValidator(this.theSameAsValidator);
                this.theSameAsValidator = ValidationFactory.getInstance().getValidation(Validation.THE_SAME_AS, v);
                this.addValidator(this.theSameAsValidator);
            }
        }
    }

    @Override
    public boolean isValid() {
        // Returns without notifying listeners, so any existing error state is left as it is.
        if (this.validation < 1 && this.validators.size() == 0)
            return true;
        boolean result = true;
        List<Validation> validations = new ArrayList<Validation>();
        validations = Validation.compile(this.validation);
        for (Validation v : validations) {
            // Checks of type 1 get their message replaced with the validationStatute string before
            // they run.
            if (v.getType() == 1) {
                v.setMessage(getResources().getString(R.string.validationStatute));
            }
        }
        validations.addAll(this.validators);
        for (Validation v : validations) {
            if (result) {
                // Stops at the first failure: if the first of three checks fails, the other two
                // are not run and listeners receive that failing check in the event args.
                if (v.isValid(isChecked() ? VALIDATION_CHECKED : "")) {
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

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.animationTarget != 0) {
            // Only the press reacts, so a single tap toggles the target once rather than on both
            // down and up.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                final View potentialView = getRootView().findViewById(this.animationTarget);

                Drawable[] compoundDrawables = getCompoundDrawables();
                if (compoundDrawables != null &&
                        compoundDrawables.length == 4) {
                    Drawable newDrawable = null;

                    int drawableId;

                    // The arrow reflects the target's state before the toggle: a hidden target
                    // gets the up arrow because it is about to expand.
                    if (potentialView.getVisibility() == View.GONE) {
                        drawableId = R.drawable.arrow_up;
                    } else {
                        drawableId = R.drawable.arrow_down;
                    }

                    if (drawableId > 0) {
                        newDrawable = getResources().getDrawable(drawableId);
                    } else {
                        newDrawable = compoundDrawables[2];
                    }
                    // Only the right drawable is swapped; left, top and bottom are passed back
                    // unchanged.
                    this.setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], compoundDrawables[1], newDrawable, compoundDrawables[3]);

                }
                if (potentialView.getVisibility() == View.GONE) {
                    this.animations.expand(potentialView);
                } else {
                    this.animations.collapse(potentialView);
                }
            }
        }
        // Returning false lets the CheckBox handle the touch too, so the tap still toggles the
        // checked state.
        return false;
    }
}
