/*
 * Placeholder rule that accepts every value; the factory returns it for types it does not handle.
 */
package eu.dorrario.validation;

public class NoneValidation extends Validation 
{
	public NoneValidation()
	{
		type = 0;
	}
	
	@Override
	public boolean isValid(String data)
	{
		return true;
	}
}
