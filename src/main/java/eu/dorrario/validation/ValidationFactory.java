/*
 * Process-wide singleton that creates a new validator for a type constant. When validationMessages
 * holds text for that type, that text replaces the validator's message. The three getValidation
 * overloads cover rules that need nothing, a view to compare with, or a pattern. Any type an
 * overload does not handle yields a NoneValidation, which accepts every value.
 */
package eu.dorrario.validation;

import android.util.SparseArray;
import android.view.View;

import java.util.regex.Pattern;

public class ValidationFactory 
{
	private volatile static ValidationFactory instance = null;
	private ValidationFactory(){};
	public static ValidationFactory getInstance()
	{
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads once it is assigned.
		if (instance == null) 
		{
	    	synchronized (ValidationFactory.class) 
	        {
	    		if (instance == null) 
	        	{
	    			instance = new ValidationFactory();
	        	}
	        }
		}
		return instance;
	}
	
	/**
	 * Keyed by type constant. Messages are applied only when a validator is created, so validators
	 * made before a change keep their old message.
	 */
	private SparseArray<String> validationMessages = new SparseArray<String>();

	public SparseArray<String> getValidationMessages() 
	{
		return validationMessages;
	}
	
	public void setValidationMessages(SparseArray<String> validationMessages) 
	{
		this.validationMessages = validationMessages;
	}

	public Validation getValidation(int type)
	{
		// Fallback for types with no case here, including THE_SAME_AS and REQULAR_EXPRESSION,
		// which need the overloads taking a view or a pattern.
		Validation result = new NoneValidation(); 
		
		switch(type)
		{
			case Validation.REQUIERD:
			{
				result = new RequiredValidation();
				break;
			}
			case Validation.EMAIL:
			{
				result = new EmailValidation();
				break;
			}
			case Validation.USERNAME:
			{
				result = new UsernameValidation();
				break;
			}
			case Validation.TRANS_ID:
			{
				result = new TransIdValidation();
				break;
			}
			case Validation.NUMERIC:
			{
				result = new NumericValidation();
				break;
			}
			case Validation.INTEGER:
			{
				result = new IntegerValidation();
				break;
			}
			case Validation.POSTCODE:
			{
				result = new PostcodeValidation();
				break;
			}
			case Validation.PASSWORD:
			{
				result = new PasswordValidation();
				break;
			}
			case Validation.COUNTRY:
			{
				result = new CountryValidation();
				break;
			}
		}
		
		// Looked up by the requested type, so a registered message is set even on the
		// NoneValidation fallback.
		String message = validationMessages.get(type, null);
		if(message != null)
		{
			result.setMessage(message);
		}
		
		return result;
	}
	
	public Validation getValidation(int type, View control)
	{
		Validation result = new NoneValidation(); 
		
		switch(type)
		{
			case Validation.THE_SAME_AS:
			{
				result = new TheSameAsValidation(control);
				break;
			}
		}
		
		String message = validationMessages.get(type, null);
		if(message != null)
		{
			result.setMessage(message);
		}
		
		return result;
	}
	
	public Validation getValidation(int type, Pattern pattern)
	{
		Validation result = new NoneValidation(); 
		
		switch(type)
		{
			case Validation.REQULAR_EXPRESSION:
			{
				result = new RegularExpressionValidation(pattern);
				break;
			}
		}
		
		String message = validationMessages.get(type, null);
		if(message != null)
		{
			result.setMessage(message);
		}
		
		return result;
	}
}
