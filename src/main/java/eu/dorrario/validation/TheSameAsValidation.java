/*
 * Compares a value with the current state of another view, read at validation time. For an
 * EditText that is its text; for any other view type except CheckBox the comparison is with null,
 * so the value is rejected.
 */
package eu.dorrario.validation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

public class TheSameAsValidation extends Validation {

	private View control;
	
	public TheSameAsValidation(View control)
	{
		type = Validation.THE_SAME_AS;
		this.control = control;
		message = "Warto\u015bci musz\u0105 by\u0107 takie same";
	}
	
	@Override
	public boolean isValid(String value)
	{
		String comparedValue = null;
		if(control instanceof EditText)
			comparedValue = ((EditText)control).getText().toString();
		else if(control instanceof CheckBox){
			// A checked box reads as the string 1 and an unchecked one as an empty string, so the
			// value must match that form.
			if(((CheckBox)control).isChecked()){
				comparedValue = "1";
			}else{
				comparedValue = "";
			}
		}
		
		return value.equals(comparedValue);
	}
}
