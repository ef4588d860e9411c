/*
 * A compound Android widget that holds a float value inside a range, changed with increment and
 * decrement buttons or typed into a text field that always shows the value followed by a space and
 * a unit. A click steps once, and the step grows to a larger maximum after many quick clicks. A
 * long click posts a self-repeating runnable on a Handler that speeds up at fixed delays.
 * Releasing a button removes every pending callback and restores the baseline speed and step.
 * Typed text passes nested input filters, is parsed by parseValue and is clamped when the field
 * loses focus. The step paths, setCurrentAndNotify and validateCurrentView record the previous
 * value, call the listener and rewrite the text through updateView.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The picker is its own click, long-click and touch listener for both buttons and the text watcher
 * of the input field.
 */
public class NumberPicker extends LinearLayout implements
        View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnLongClickListener,
        TextWatcher, View.OnTouchListener {

    /**
     * After each click, the click-counter reset is posted this many milliseconds later, so only
     * clicks closer together than this keep counting.
     */
    public static final int RAPID_CLICK_DELAY_MILLIS = 500;
    /**
     * Delays after a long click starts at which the repeat interval shrinks and the step doubles;
     * the two that follow are the second and third stage.
     */
    public static final int SPEED_UP_FIRST_DELAY_MILLIS = 2000;
    public static final int SPEED_UP_SECOND_DELAY_MILLIS = 4000;
    public static final int SPEED_UP_THIRD_DELAY_MILLIS = 6000;
    /**
     * Number of quick clicks already counted at which getProperStep switches from mStep to
     * mMaxStep.
     */
    public static final int STEP_INCREASE_BORDER_VALUE = 10;
    /**
     * The constructor chooses this formatter when the step is fractional; 2.5f shows as "2.50",
     * with the default locale's decimal separator, which parseValue turns back into a dot.
     */
    public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
        public String toString(float value) {
            return String.format(Locale.getDefault(), "%.2f", value);
        }
    };
    /**
     * Whole values show no decimals and others show one: 4f gives "4" and 2.5f gives "2.5".
     */
    public static final Formatter NUMBER_FORMATTER = new Formatter() {
        public String toString(float value) {
            String format = "%.0f";
            // The int cast truncates, so the comparison is false only for whole values.
            if (value != (int) value) {
                format = "%.1f";
            }
            return String.format(Locale.getDefault(), format, value);
        }
    };
    private static final String SPACE_SEPARATOR = " ";
    private static final int VALUE_UNIT_REQUIRED_LENGTH = 2;
    private static final int DEFAULT_SPEED = 300;
    private static final int DEFAULT_MAX = 200;
    private static final int DEFAULT_MIN = 0;
    private static final int DEFAULT_VALUE = 0;
    private static final int DEFAULT_STEP = 1;
    private static final boolean DEFAULT_WRAP = true;
    private static final float MAX_STEP_INCREMENT_VALUE = 5.0f;
    /**
     * Keys accepted by NumberRangeKeyListener; the minus sign is in the signed set only, which is
     * used when the range starts below zero.
     */
    private static final char[] DIGIT_CHARACTERS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };
    private static final char[] SIGNED_DIGIT_CHARACTERS = new char[]{
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-'
    };
    /**
     * Created on the constructing thread's looper; the repeat, speed-up and click-reset runnables
     * all go through it, so onTouch can drop them in one call.
     */
    private final Handler mHandler;
    /**
     * Key-level filter that the installed NumberPickerInputFilter delegates to when there are no
     * displayed values.
     */
    private final InputFilter mNumberInputFilter;
    private final EditText mText;
    /**
     * Step read from the attributes; onTouch restores mStep to it after a long press has doubled
     * it.
     */
    private final float mIntervalStep;
    private int mClickCount = 0;
    protected float mCurrent;
    /**
     * Value before the last change, passed to the listener as the old value.
     */
    protected float mPrevious;
    protected float mStart;
    protected float mEnd;
    protected volatile float mStep;
    protected OnChangedListener mListener;
    protected Formatter mFormatter;
    protected boolean mWrap;
    /**
     * Delay between repeated steps; the speed-up runnables shrink it, and onTouch restores it from
     * mAnimationSpeed.
     */
    protected volatile long mAnimationSpeedInterval;
    /**
     * Index of the current value in mDisplayedValues; -1 until the constructor's
     * setCurrentInternal sets it, and 0 when the value is not found.
     */
    protected int mPosition = -1;
    private volatile String mUnit;
    /**
     * First character of the unit, added to the accepted keys.
     */
    private char mUnitChar;
    /**
     * Longest text the key filter accepts: digits of the widest number plus the space and the
     * unit.
     */
    private float mNumMaxDigitChars;
    /**
     * When set, stepping moves one index at a time and the text shows these strings instead of the
     * formatted number.
     */
    private String[] mDisplayedValues;
    private long mAnimationSpeed = DEFAULT_SPEED;
    private volatile float mMaxStep;
    /**
     * Resets the rapid click counter once clicks stop coming in quickly.
     */
    final Runnable stepIncrementRunnable = new Runnable() {
        @Override
        public void run() {
            // The next click then uses mStep again.
            mClickCount = 0;
        }
    };
    /**
     * Set by onLongClick and cleared by cancelIncrement or cancelDecrement; mRunnable stops
     * reposting once both are false.
     */
    private boolean mIncrement;
    private boolean mDecrement;
    private NumberPickerButton mIncrementButton;
    private NumberPickerButton mDecrementButton;
    /**
     * Each run steps once and reposts itself with the current interval, so speed and step changes
     * made by the speed-up runnables apply from the next tick.
     */
    private final Runnable mRunnable = new Runnable() {
        public void run() {
            if (mIncrement) {
                changeCurrent(mCurrent + mStep);
                mHandler.postDelayed(this, mAnimationSpeedInterval);
            } else if (mDecrement) {
                changeCurrent(mCurrent - mStep);
                mHandler.postDelayed(this, mAnimationSpeedInterval);
            }
        }
    };

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Create a new number picker
     *
     * @param context the application environment
     * @param attrs   a collection of attributes
     */
    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on to the superclass.
        super(context, attrs);

        int orientation = getOrientation();
        if (orientation < 0) {
            orientation = LinearLayout.VERTICAL;
        }
        setOrientation(orientation);

        // The layout, taken from the viewContent attribute or number_picker by default, must
        // supply the increment and decrement buttons and the numpicker_input field.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.numberpicker);

        int contentId = styledAttributes.getResourceId(R.styleable.numberpicker_viewContent, R.layout.number_picker);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(contentId, this, true);

        mHandler = new Handler();

        // The first filter is installed on the text field; the second is used through it only when
        // there are no displayed values.
        InputFilter inputFilter = new NumberPickerInputFilter();
        mNumberInputFilter = new NumberRangeKeyListener();

        mIncrementButton = findViewById(R.id.increment);
        mIncrementButton.setOnClickListener(this);
        mIncrementButton.setOnLongClickListener(this);
        mIncrementButton.setOnTouchListener(this);
        mIncrementButton.setNumberPicker(this);

        mDecrementButton = findViewById(R.id.decrement);
        mDecrementButton.setOnClickListener(this);
        mDecrementButton.setOnLongClickListener(this);
        mDecrementButton.setNumberPicker(this);
        mDecrementButton.setOnTouchListener(this);

        if (!isEnabled()) {
            setEnabled(false);
        }

        // With no unit attribute the unit is a single space, so the text shows the value followed
        // by two spaces.
        mUnit = styledAttributes.getString(R.styleable.numberpicker_unit);
        if (mUnit == null) {
            mUnit = SPACE_SEPARATOR;
        }
        mUnitChar = mUnit.charAt(0);

        mWrap = styledAttributes.getBoolean(R.styleable.numberpicker_wrap, DEFAULT_WRAP);
        mMaxStep = styledAttributes.getFloat(R.styleable.numberpicker_maxStep, MAX_STEP_INCREMENT_VALUE);
        mIntervalStep = styledAttributes.getFloat(R.styleable.numberpicker_step, DEFAULT_STEP);
        mStep = mIntervalStep;
        // A fractional step such as 0.5 selects the two-digit formatter; otherwise mFormatter
        // stays null and formatNumber uses String.valueOf, e.g. "5.0".
        if (mStep != (int) mStep) {
            mFormatter = TWO_DIGIT_FORMATTER;
        }
        // Kept as the baseline that onTouch restores after a long press.
        mAnimationSpeed = styledAttributes.getInt(R.styleable.numberpicker_defaultSpeed, DEFAULT_SPEED);
        setSpeed(mAnimationSpeed);

        float start = styledAttributes.getFloat(R.styleable.numberpicker_startRange, DEFAULT_MIN);
        float end = styledAttributes.getFloat(R.styleable.numberpicker_endRange, DEFAULT_MAX);
        float current = styledAttributes.getFloat(R.styleable.numberpicker_defaultValue, DEFAULT_VALUE);

        styledAttributes.recycle();

        // Swap in case of invalid start and end
        if (end < start) {
            float temp = start;
            start = end;
            end = temp;
        }

        mText = findViewById(R.id.numpicker_input);
        // The watcher is added before the range and value are set, so the setText in updateView
        // already runs through afterTextChanged.
        mText.addTextChangedListener(this);
        mText.setFilters(new InputFilter[]{inputFilter});

        // The range must be set first because setCurrentInternal clamps against mStart and mEnd.
        setRangeInternal(start, end);
        setCurrentInternal(constrain(current, start, end));

        updateTextInputType();
        updateView();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit is parsed straight into mCurrent without clamping or listener call; if the
        // unit suffix is missing, the text is rewritten with it, which runs this method again.
        // With unit "kg", typing "12" gives mCurrent 12.0 and the text "12.0 kg".
        if (s.length() > 0) mCurrent = parseValue(s.toString());
        if (!checkIfContainsUnit()) {
            mText.setText(mCurrent + NumberPicker.SPACE_SEPARATOR + mUnit);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Propagates the state to both buttons and the text field.
        super.setEnabled(enabled);
        mIncrementButton.setEnabled(enabled);
        mDecrementButton.setEnabled(enabled);
        mText.setEnabled(enabled);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only mCurrent is saved, under the key "mCurrent".
        super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putFloat("mCurrent", mCurrent);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // mCurrent is set straight from the bundle, without clamping, listener call or text
            // refresh.
            mCurrent = bundle.getFloat("mCurrent");
        }
        // View's own restore accepts only its saved-state types, so the empty state is passed
        // instead of the Bundle.
        super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE);
    }

    /**
     * Set the listener to be notified on change of the picker's value.
     *
     * @param listener the change listener
     */
    public void setOnChangeListener(OnChangedListener listener) {
        mListener = listener;
    }

    private boolean checkIfContainsUnit() {
        // Looks for the space plus the unit; with unit "kg" the text "5.0 kg" matches and "5.0"
        // does not.
        return mText.getText().toString().contains(NumberPicker.SPACE_SEPARATOR + mUnit);
    }

    /**
     * Set the formatter to be used for formatting the current value.
     * <p>
     * Note: If you have provided alternative values for the values this
     * formatter is never invoked.
     * </p>
     *
     * @param formatter the formatter object. If formatter is <code>null</code>,
     *                  <code>String.valueOf()</code> will be used.
     * @see #setRange(int, int, String[])
     */
    public void setFormatter(Formatter formatter) {
        mFormatter = formatter;
    }

    /**
     * Set the range of numbers allowed for the number picker. The current
     * value will be constrained to the range.
     *
     * @param start the start of the range (inclusive)
     * @param end   the end of the range (inclusive)
     */
    public void setRange(int start, int end) {
        // The current value is clamped and the text refreshed, but the listener is not called.
        setRangeInternal(start, end);
        updateView();
    }

    /**
     * Set wrapping enabled on stepping over end values
     *
     * @param wrap <code>true</code> to enable wrap
     */
    public void setWrap(boolean wrap) {
        mWrap = wrap;
    }

    /**
     * Set the range of numbers allowed for the number picker. The current
     * value will be constrained to the range. Also provide a mapping
     * for values used to display to the user.
     *
     * @param start           the start of the range (inclusive)
     * @param end             the end of the range (inclusive)
     * @param displayedValues the values displayed to the user.
     */
    public void setRange(int start, int end, String[] displayedValues) {
        // mPosition is not recomputed here; updateView shows the string at mPosition.
        setRangeInternal(start, end);
        mDisplayedValues = displayedValues;
        updateView();
    }

    private float getProperStep(int clickCount) {
        // With clicks counted 0 to 9 the normal step is used; from the tenth quick click on,
        // mMaxStep (default 5) is used.
        return clickCount >= STEP_INCREASE_BORDER_VALUE ? mMaxStep : mStep;
    }

    private void setRangeInternal(float start, float end) {
        // The constructor swaps reversed bounds before calling this, so only public callers can
        // hit the exception.
        if (end < start) {
            throw new IllegalArgumentException(
                    "End value cannot be less than the start value.");
        }
        mStart = start;
        mEnd = end;
        // make sure the current value is between the start and the end
        if (mCurrent < start) {
            mCurrent = start;
        } else if (mCurrent > end) {
            mCurrent = end;
        }
        // Every character of the largest number should fit into
        // the input text view
        float value = Math.max(Math.abs(mStart), Math.abs(mEnd));
        String number = formatNumber(value);
        // Leave room for the separator and the unit
        mNumMaxDigitChars = number.length() + 1 + mUnit.length();

        updateTextInputType();
    }

    private boolean isSignedNumberAllowed() {
        return mStart < 0;
    }

    private void updateTextInputType() {
        // Range -10 to 10 with step 0.5 gives number, signed and decimal flags.
        int inputType = InputType.TYPE_CLASS_NUMBER;
        if (isSignedNumberAllowed()) {
            inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
        }

        // Step value is decimal
        if (mStep != (int) mStep) {
            inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }

        mText.setInputType(inputType);
    }

    /**
     * Set the current value
     *
     * @param current the current value
     */
    public void setCurrent(float current) {
        // Clamps and refreshes the text without calling the listener.
        setCurrentInternal(current);
        updateView();
    }

    public void setCurrentAndNotify(int current) {
        // Records the old value so the listener receives both old and new values.
        mPrevious = mCurrent;
        setCurrentInternal(current);
        notifyChange();
        updateView();
    }

    private void setCurrentInternal(float current) {
        // Values outside the range are clamped to the nearest end and logged.
        if (current < mStart) {
            mCurrent = mStart;
            TransLogger.getLogger().d("current < mStart");
        } else if (current > mEnd) {
            mCurrent = mEnd;
            TransLogger.getLogger().d("current > mEnd");
        } else {
            mCurrent = current;
        }
        // Without displayed values, or with a value not among them, the position becomes 0.
        int position = findItemPosition(mCurrent);
        if (position < 0) {
            position = 0;
        }
        mPosition = position;
    }

    /**
     * Set the animation speed interval in milliseconds
     *
     * @param speedMillis the speed in milliseconds
     */
    public void setSpeed(long speedMillis) {
        // Read by mRunnable when it reposts itself, so a change applies from the next repeat.
        mAnimationSpeedInterval = speedMillis;
    }

    /**
     * Set the amount by which the value changes on each step
     *
     * @param step the step size
     */
    public void setStep(float step) {
        mStep = step;
    }

    /**
     * {@inheritDoc}
     */
    public void onClick(View v) {
        if (!mText.hasFocus()) {
            mText.requestFocus();
        }

        // now perform the increment/decrement
        if (R.id.increment == v.getId()) {
            // The step is chosen from the count before this click; the counter then grows and its
            // reset is pushed 500 ms out, so 11 clicks 300 ms apart make the last one use
            // mMaxStep.
            changeCurrent(mCurrent + getProperStep(mClickCount));
        } else if (R.id.decrement == v.getId()) {
            changeCurrent(mCurrent - getProperStep(mClickCount));
        }
        mClickCount++;
        mHandler.removeCallbacks(stepIncrementRunnable);
        mHandler.postDelayed(stepIncrementRunnable, RAPID_CLICK_DELAY_MILLIS);
    }

    protected String formatNumber(float value) {
        // Without a formatter 3f shows as "3.0".
        return mFormatter != null ? mFormatter.toString(value) : String.valueOf(value);
    }

    protected void changeCurrent(float current) {

        // Wrap around the values if we go past the start or end
        mPrevious = mCurrent;
        // With range 0 to 10, step 3 and value 9, the target 12 becomes 0 with wrapping and 10
        // without; wrapping lands on the other end, not on the overflow remainder.
        if (mDisplayedValues == null) {
            if (current > mEnd) {
                current = mWrap ? mStart : mEnd;
            } else if (current < mStart) {
                current = mWrap ? mEnd : mStart;
            }
            mCurrent = current;
        } else {
            // With displayed values only the direction counts: the index moves by one, and an
            // unchanged target leaves it in place.
            int index = mPosition;
            if (current > mCurrent) {
                index++;
            } else if (current < mCurrent) {
                index--;
            }
            // Past either end the index wraps to the other end or stays at the nearest end.
            if (index < 0) {
                index = mWrap ? (mDisplayedValues.length - 1) : 0;
            }
            if (index >= mDisplayedValues.length) {
                index = mWrap ? 0 : (mDisplayedValues.length - 1);
            }
            // The new value is parsed from the displayed string, so it always matches an entry.
            mCurrent = parseValue(mDisplayedValues[index]);
            mPosition = index;
        }
        // Called even when clamping left the value unchanged, in which case the listener gets
        // equal old and new values.
        notifyChange();
        updateView();
    }


    /**
     * Nothing happens without a listener.
     */
    protected void notifyChange() {
        if (mListener != null) {
            mListener.onChanged(this, mPrevious, mCurrent);
        }
    }

    protected String getValue(float value) {
        return formatNumber(mCurrent);
    }

    /**
     * Expects a valid index into mDisplayedValues.
     */
    protected String getValue(int position) {
        return mDisplayedValues[position];
    }

    protected void updateView() {
        /* If we don't have displayed values then use the
         * current number else find the correct value in the
         * displayed values for the current number.
         */
        int curSelectedPos = mText.getSelectionStart();
        int curTextLength = mText.getText().length();
        String k = getValue(mCurrent);
        if (mDisplayedValues != null) {
            k = getValue(mPosition);
        }
        // The unit is appended here so afterTextChanged keeps this text, and the length read next
        // includes the unit.
        mText.setText(k + NumberPicker.SPACE_SEPARATOR + mUnit);
        /*
         * Recalculate cursor position for top/bottom scrolling
         */
        int selectPos = mText.getText().length();
        selectPos = Math.max(selectPos - (curTextLength - Math.max(curSelectedPos, 0)), 0);
        /*
         * Update editor
         */
        mText.setSelection(selectPos);
    }

    /**
     * Helper method to return the index of an element in the
     * mDisplayedValues array.
     *
     * @return The position if the value can be found, -1 otherwise
     */
    private int findItemPosition(float value) {
        // Linear scan comparing parsed floats exactly; with duplicates the first match wins.
        if (mDisplayedValues != null) {
            for (int i = 0; i < mDisplayedValues.length; i++) {
                String v = mDisplayedValues[i];
                if (parseValue(v) == value) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    private static float constrain(float x, float min, float max) {
        // constrain(15, 0, 10) gives 10 and constrain(-3, 0, 10) gives 0.
        return Math.min(Math.max(x, min), max);
    }

    private void validateCurrentView(CharSequence str) {
        // Text that does not start with a number parses as 0 and is then clamped.
        float val = parseValue(str.toString());
        // Constrain value to range
        val = constrain(val, mStart, mEnd);
        // The listener is called only when clamping or parsing changed the value, but the text is
        // always rewritten with the unit.
        if (mCurrent != val) {
            mPrevious = mCurrent;
            mCurrent = val;
            notifyChange();
        }
        updateView();
    }

    /**
     * Text is checked only when focus leaves the field.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            validateInput(v);
        }
    }

    private void validateInput(View v) {
        String str = String.valueOf(((TextView) v).getText());
        // Empty text restores the current value's text.
        if ("".equals(str)) {
            updateView();
        } else {
            validateCurrentView(str);
        }
    }

    public boolean onTouch(View v, MotionEvent event) {

        // Only release and cancel matter; returning false in every case lets the buttons' click
        // and long-click handling still run.
        if (!ArrayUtils.contains(new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}, event.getAction())) {
            return false;
        }

        int id = v.getId();
        if (ArrayUtils.contains(new int[]{R.id.increment, R.id.decrement}, id)) {
            // Drops every pending runnable on this handler: the repeat, the speed-up stages and
            // the click-counter reset; onClick reposts the reset after this.
            mHandler.removeCallbacksAndMessages(null);
            // Restores the baseline speed and step that the long press changed.
            setSpeed(mAnimationSpeed);
            setStep(mIntervalStep);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean onLongClick(View v) {

        // Reset the focus of the text view before stepping starts.
        mText.clearFocus();
        mText.requestFocus();

        // The first step runs as soon as the handler gets to it; mRunnable then repeats on its
        // own.
        if (R.id.increment == v.getId()) {
            mIncrement = true;
            mHandler.post(mRunnable);
        } else if (R.id.decrement == v.getId()) {
            mDecrement = true;
            mHandler.post(mRunnable);
        }
        // With the default 300 ms and step 1: after 2 s the interval is 150 ms and step 2, after 4
        // s 45 ms and step 4, after 6 s 13 ms and step 8.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSpeed((long) (mAnimationSpeedInterval * 0.5));
                setStep(mStep * 2);
            }
        }, SPEED_UP_FIRST_DELAY_MILLIS);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSpeed((long) (mAnimationSpeedInterval * 0.3));
                setStep(mStep * 2);
            }
        }, SPEED_UP_SECOND_DELAY_MILLIS);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSpeed((long) (mAnimationSpeedInterval * 0.3));
                setStep(mStep * 2);
            }
        }, SPEED_UP_THIRD_DELAY_MILLIS);
        // True consumes the long click, so no single click follows it.
        return true;
    }

    public void cancelIncrement() {
        // The next scheduled run of mRunnable then does nothing and does not repost.
        mIncrement = false;
    }

    public void cancelDecrement() {
        mDecrement = false;
    }

    public float getCurrent() {
        // Reads the text, not mCurrent, so the value is parsed with the unit stripped and is not
        // clamped.
        String value = mText.getText().toString();
        // Empty text or a lone minus sign, as while typing a negative number, gives 0.
        if (value == null || value.length() == 0 || value.equals("-")) {
            return 0;
        } else {
            return parseValue(value);
        }

    }

    public int getPosition() {
        return mPosition;
    }

    public void setError(CharSequence error) {
        // Shows the error on the text field.
        mText.setError(error);
    }

    public void setError(CharSequence error, Drawable icon) {
        mText.setError(error, icon);
    }

    private float parseValue(String value) {
        // Commas become dots and the space-plus-unit suffix is removed, so "12,5 kg" becomes
        // "12.5".
        String s = value.replace(",", ".");
        s = s.replace(NumberPicker.SPACE_SEPARATOR + mUnit, "");
        DecimalFormatSymbols df = new DecimalFormatSymbols();
        df.setDecimalSeparator('.');
        DecimalFormat format = new DecimalFormat("0.#");
        format.setDecimalFormatSymbols(df);

        float val = 0;

        try {
            // DecimalFormat.parse stops at the first character it cannot use, so trailing text is
            // ignored; text with no leading number throws, which is logged and yields 0.
            val = format.parse(s).floatValue();
        } catch (ParseException e) {
            TransLogger.getLogger().e(e);
        }
        return val;
    }

    /**
     * Receives the picker with the old and new values.
     */
    public interface OnChangedListener {
        void onChanged(NumberPicker picker, float oldVal, float newVal);
    }

    /**
     * Interface to format numbers into strings for displaying to the user.
     */
    public interface Formatter {
        String toString(float value);
    }

    /**
     * With displayed values it builds the text the edit would produce and keeps the edit only if
     * that text parses to one of the displayed values; otherwise it returns "" to drop the edit.
     */
    private class NumberPickerInputFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (mDisplayedValues == null) {
                return mNumberInputFilter.filter(source, start, end, dest, dstart, dend);
            }
            // we have displayed values so validate it doesn't match any of them.
            // The user has entered a string so we need to validate the concatenated values.
            CharSequence filtered = String.valueOf(source.subSequence(start, end));
            String result = "" + dest.subSequence(0, dstart) + filtered
                    + dest.subSequence(dend, dest.length());
            String str = String.valueOf(result).toLowerCase(Locale.US);
            if (findItemPosition(parseValue(str)) >= 0) {
                return filtered;
            } else {
                return "";
            }
        }
    }

    /**
     * Restricts typed keys through getAcceptedChars and adds sign, length and range checks in
     * filter.
     */
    private class NumberRangeKeyListener extends NumberKeyListener {
        @Override
        public int getInputType() {
            // Same flags as updateTextInputType: signed for a negative start, decimal for a
            // fractional step.
            int decimalType = 0;
            int inputType = InputType.TYPE_CLASS_NUMBER;

            // Step value is decimal
            if (mStep != (int) mStep) {
                decimalType = InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            if (isSignedNumberAllowed()) {
                inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }

            inputType |= decimalType;
            return inputType;
        }

        @Override
        protected char[] getAcceptedChars() {
            // Digits, with the minus sign only for a negative start, plus both decimal separators,
            // the space and the unit's characters.
            char[] res = isSignedNumberAllowed() ? SIGNED_DIGIT_CHARACTERS
                    : DIGIT_CHARACTERS;
            // The unit characters and the space are accepted so that text with the unit
            // suffix passes the key filter.
            return ArrayUtils.addAll(ArrayUtils.addAll(res, '.', ',', mUnitChar, ' '), mUnit.toCharArray());
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // A null result means every character was accepted, so the original slice is used.
            CharSequence filtered = super.filter(source, start, end, dest,
                    dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }

            // The full text as it would read after the edit.
            String result = "" + dest.subSequence(0, dstart) + filtered
                    + dest.subSequence(dend, dest.length());

            // Deleting everything is allowed.
            if ("".equals(result)) {
                return result;
            }
            if (isSignedNumberAllowed()) {
                // A minus sign may be typed only at the start, at most once, and only as the first
                // character.
                if (filtered.length() > 0 && filtered.charAt(0) == '-' && dstart != 0)
                    return "";
                int numSigneChars = countChar(result, '-');
                if (numSigneChars > 1) return "";
                if (numSigneChars > 0 && result.charAt(0) != '-') return "";
            }
            // A leading minus sign gets one extra character on top of mNumMaxDigitChars.
            int len = result.length();
            if (len > 0 && result.charAt(0) == '-') {
                if (len > (mNumMaxDigitChars + 1))
                    return "";
            } else if (len > mNumMaxDigitChars) {
                return "";
            }

            // The range check only applies to a bare number without a leading zero; text with a
            // space or unit suffix does not match and skips it, so with end 200 typing "250" is
            // dropped.
            if (result.matches("^-?[1-9][0-9]*([.,][a-z0-9]+)?$")) {
                float val = parseValue(result);
                if (val > mEnd || val < mStart) {
                    return "";
                }
            }
            return filtered;
        }

        private int countChar(String str, char c) {
            int n = str.length();
            int count = 0;
            int pos = 0;
            while (pos < n) {
                int k = str.indexOf(c, pos);
                if (k < 0) {
                    break;
                }
                pos += k + 1;
                count++;
            }

            return count;
        }

    }

}
