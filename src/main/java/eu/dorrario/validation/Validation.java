/*
 * Base for every validation rule: each subclass sets a type flag and a message, and usually a
 * pattern, and the default isValid requires the whole string to match that pattern. The type
 * constants are distinct powers of two, so several rules can be packed into one int and expanded
 * again by compile.
 */
package eu.dorrario.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class Validation implements IValidation{
	
	protected int type;
	public int getType() 
	{
		return type;
	}
	
	public static final int NONE = 0;
	public static final int REQUIERD = 1;
	public static final int EMAIL = 2;
	public static final int TRANS_ID = 4;
	public static final int USERNAME = 8;
	public static final int THE_SAME_AS = 16;
	public static final int REQULAR_EXPRESSION = 32;
	public static final int PASSWORD = 64;
	public static final int NUMERIC = 128;
	public static final int INTEGER = 256;
	public static final int POSTCODE = 512;
	public static final int COUNTRY = 1024;
	
	protected String message;
	public String getMessage() 
	{
		return message;
	}
	public void setMessage(String message) 
	{
		this.message = message;
	}
	
	protected Pattern pattern;

	@Override
	public boolean isValid(String data)
	{
		// String.matches recompiles the pattern's source text on each call and anchors it to the
		// whole input, so flags set on the Pattern object are not applied.
		return data.matches(pattern.pattern());
	}
	
	// Splits the bit flags into single validators
	public static List<Validation> compile(int types)
    {
    	List<Validation> result = new ArrayList<Validation>();
    	int type = types;
    	List<Integer> identificationList = new ArrayList<Integer>();
    	
    	// Collects the binary digits least significant first; for example 258 gives
    	// 0,1,0,0,0,0,0,0,1, and indices 1 and 8 map to EMAIL and INTEGER. A zero or negative mask
    	// yields no validators.
    	while(type > 0)
    	{
    		identificationList.add(type % 2);
    		type = type / 2;
    	}
    	
    	for(int i = 0; i < identificationList.size(); i++)
    	{
    		if(identificationList.get(i) > 0)
    		{
    			// Rebuilds each set flag from its bit index, so every set bit produces one new
    			// validator from the factory, in ascending flag order; a bit with no factory case
    			// yields a NoneValidation.
    			int t = (int) Math.pow(2, i) * identificationList.get(i);
    			result.add(ValidationFactory.getInstance().getValidation(t));
    		}
    	}
    	
    	return result;
    }
}
