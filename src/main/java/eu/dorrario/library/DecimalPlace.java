package eu.dorrario.library;

import java.text.DecimalFormat;

public class DecimalPlace {
    private DecimalFormat mDecimalFormat;

    public DecimalPlace(DecimalFormat decimalFormat) {
        mDecimalFormat = decimalFormat;
    }


    /**
     * Sets both minimum and maximum fraction digits to range on the held format. For example, 2.5f
     * with range 2 gives 2.50 in a locale that uses a dot.
     */
    public String decimalPlacesRange(float number, int range){
        mDecimalFormat.setMaximumFractionDigits(range);
        mDecimalFormat.setMinimumFractionDigits(range);
        return mDecimalFormat.format(number);
    }

}
