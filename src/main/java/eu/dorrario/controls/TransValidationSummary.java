/*
 * TextView whose constructors all call Init, which does nothing here.
 */
package eu.dorrario.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TransValidationSummary extends TextView {

	// When creating the view in code
	public TransValidationSummary(Context context) {
		super(context);
		// Init gets null attributes when the view is created in code; because Init is protected, a
		// subclass can override it to read attributes.
		Init(context, null);
	}

	// When inflating from XML
	public TransValidationSummary(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context, attrs);
	}
	public TransValidationSummary(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		Init(context, attrs);
	}
	
	/**
	 * Initializes components
	 */
	protected void Init(Context context, AttributeSet attrs) {
	}
	 
}
