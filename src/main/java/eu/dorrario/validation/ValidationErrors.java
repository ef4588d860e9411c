package eu.dorrario.validation;

import android.view.View;

/**
 * One error of a form: the control that failed and the message to show.
 */
public class ValidationErrors {

	private View control;
	private String message;

	public ValidationErrors(View control, String message)
	{
		this.control = control;
		this.message = message;
	}

	public View getControl()
	{
		return control;
	}

	public String getMessage()
	{
		return message;
	}
}
