/*
 * Validates a country value by asking a new SupportedCountries instance whether it is supported; a
 * null value is rejected before that lookup.
 */
package eu.dorrario.validation;

import eu.dorrario.library.SupportedCountries;

/**
 * 
 * Checks if a supported country is selected
 *
 */
public class CountryValidation extends Validation {

	public CountryValidation()
	{
		type = Validation.COUNTRY;
		message = "Prosze wybrac kraj";
	}
	
	@Override
	public boolean isValid(String value)
	{
		boolean result = false;
		if(value != null && value.trim() != "")
		{
			SupportedCountries countries = new SupportedCountries();
			result = countries.isSupported(value);
		}
		
		return result;
	}
}
