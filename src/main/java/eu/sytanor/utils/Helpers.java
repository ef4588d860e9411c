/*
 * Static helpers for UTC date parsing, id filters, 401 checks and searches along exception cause
 * chains.
 */
package eu.sytanor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

    public static final int UNAUTHORIZE_RESPONSE_CODE = 401;

    /**
     * Parses the date as UTC with the default locale and returns epoch milliseconds. For example,
     * "1970-01-01T00:00:01" with "yyyy-MM-dd'T'HH:mm:ss" gives 1000. Text that does not match the
     * format throws ParseException.
     */
    public static long convertStringToTimestamp(String date, String dateFormat) throws ParseException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        dateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return  dateFormatter.parse(date).getTime();
    }

    public static JSONObject prepareIdFilter(long id) {
        JSONObject filter = new JSONObject();
        try {
            filter.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filter;
    }

    public static boolean isUnauthorizedResponse(int responseCode) {
        return responseCode == UNAUTHORIZE_RESPONSE_CODE;
    }

    /**
     * Checks e and then each cause in turn, returning the first one that is an instance of tClass,
     * or null when none is. For example, a RuntimeException wrapping an IOException yields that
     * IOException.
     */
    public static <T>T isExceptionOfType(Throwable e, Class<T> tClass) {
        T casted = null;

        if(!tClass.isInstance(e)) {
            if (e.getCause() != null) {
                casted = isExceptionOfType(e.getCause(), tClass);
            }
        } else {
            casted = (T)e;
        }
        return casted;
    }

}
