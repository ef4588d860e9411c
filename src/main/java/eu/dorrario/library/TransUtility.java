/*
 * Static helpers for an Android app: number and diacritic-insensitive text formatting, search-term
 * highlighting, date parsing and "ago" or today/tomorrow/yesterday labels, location and
 * connectivity checks, dialing and URL intents, bitmap downsampling, and gzip+Base64 transport of
 * Bundles. Most methods are independent and take a Context or system service supplied by the
 * caller. The date-label and "ago" methods read shared static state from TransUtilityConfig, so
 * setConfig must be called with a non-null config before any of them run. highlight relies on
 * removeDiacritic keeping a one-to-one character mapping so match offsets line up with the
 * original text.
 */
package eu.dorrario.library;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.widget.TextView;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.R;
import eu.dorrario.interfaces.ICommand;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang3.StringEscapeUtils;

@SuppressWarnings("SameParameterValue")
public class TransUtility {

    /**
     * Fixed number of decimal places passed to DecimalPlace for tonnage values.
     */
    private final static int TONNAGE_VALUE_DECIMAL_PLACES = 2;
    // Replacement characters for U+00C0..U+017F, indexed by (char - U+00C0)
    private final static String tab00c0 = "AAAAAAACEEEEIIIIDNOOOOO\u00d7" +
            "\u00d8UUUUYI\u00dfaaaaaaaceeeeiiii\u00f0nooooo\u00f7\u00f8uuuuy\u00feyAaAa" +
            "AaCcCcCcCcDdDdEeEeEeEeEeGgGgGgGgHhHhIiIiIiIiI" +
            "iJjJjKkkLlLlLlLlLlNnNnNnnNnOoOoOoOoRrRrRrSsSsSsSsTtTtTtUuUuUuUuUuUuW" +
            "wYyYZzZzZzF";
    /**
     * Built from the English-locale number format, so output does not follow the device locale;
     * the cast assumes that format is a DecimalFormat.
     */
    private static final DecimalPlace mDecimalPlace = new DecimalPlace(
            (DecimalFormat) NumberFormat.getNumberInstance(Locale.ENGLISH));
    /**
     * Decides in parseHtmlMessage whether a message is treated as HTML.
     */
    private static DetectHtml mDetectHtml = new DetectHtml();
    /**
     * Shared, initially null; filled only by setConfig and read by every ago and
     * today/tomorrow/yesterday formatter.
     */
    private static TransUtilityConfig transUtilityConfig;
    /**
     * Evaluated in int arithmetic, but 86,400,000 fits within int range, so no overflow before
     * widening to long.
     */
    private final static long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000;

    public static final int CHOSE_IMAGE_REQUEST_CODE = 101;
    public static final int CROP_IMAGE_REQUEST_CODE = 102;

    /**
     * Special format value: convertTimestampToDateString compares against it case-insensitively
     * and then returns an ago string instead of a date.
     */
    public static final String TIME_FORMAT_AGO = "s|m|h";

    public static final class AndroidApi {

        /**
         * Uses the theme-aware getColor on API 23 (M) and newer, and the older single-argument
         * call below that.
         */
        public static int getColor(Context context, int resourceId) {
            int fontColor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fontColor = context.getResources().getColor(resourceId, context.getTheme());
            } else {
                fontColor = context.getResources().getColor(resourceId);
            }
            return fontColor;
        }
    }

    protected static final char[] hexArray = "#$RER#^%^545FE&415".toCharArray();

    /**
     * Delegates to DecimalPlace with TONNAGE_VALUE_DECIMAL_PLACES as the place count.
     */
    public static String withTonnageDecimalPlace(float tonnage) {
        return mDecimalPlace.decimalPlacesRange(tonnage, TONNAGE_VALUE_DECIMAL_PLACES);
    }


    /**
     * Returns a new extractor on each call; nothing is cached.
     */
    public static InformationExtractor getInformationExtractor(Context context) {
        return new InformationExtractor(context);
    }

    /**
     * Measures with the TextView's own Paint, so font and size match what the view draws; any
     * exception, such as start or end out of range, yields 0.
     */
    public static float getTextWidth(CharSequence text, TextView textView, int start, int end) {
        float width = 0f;
        try {
            Paint p = textView.getPaint();
            width = p.measureText(text, start, end);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return width;
    }

    /**
     * Only text that DetectHtml recognises is passed to Html.fromHtml; plain text and any text
     * whose conversion throws are returned as the original String.
     */
    public static CharSequence parseHtmlMessage(String basicMessageText) {
        CharSequence resultMessageText = basicMessageText;
        if (mDetectHtml.isHtml(basicMessageText)) {
            try {
                resultMessageText = Html.fromHtml(basicMessageText);
            } catch (Exception ex) {
                TransLogger.getLogger().e("EXCEPTION: " + ex + ", RESULT MESSAGE TEXT: " + resultMessageText +
                        ", BASIC MESSAGE TEXT: " + basicMessageText);
            }
        }
        return resultMessageText;
    }

    /**
     * Works character by character, so the result always has the same length as the input, which
     * highlight depends on for offsets. For null input it returns a string of length one, not
     * null.
     */
    public static String removeDiacritic(String param) {
        char[] chars = new char[1];
        if (param != null) {
            chars = new char[param.length()];
            for (int i = 0; i < param.length(); i++) {
                char ch = param.charAt(i);
                // Only characters in the table's range are replaced; everything else is copied
                // unchanged.
                if (ch >= '\u00c0' && ch <= '\u017f') {
                    ch = tab00c0.charAt(ch - '\u00c0');
                }
                chars[i] = ch;
            }
        }
        return new String(chars);
    }

    /**
     * Adds background and foreground colour spans over each occurrence of incomplete, found once
     * in the lowercased text and once in the lowercased diacritic-free text. incomplete itself is
     * compared as given, not lowercased. A null incomplete returns originalText unchanged; a null
     * originalText returns "".
     */
    public static CharSequence highlight(String incomplete, CharSequence originalText, int backgroundColor,
                                         int textColor) {
        CharSequence formattedText = originalText;

        if (incomplete != null) {
            if (formattedText == null) {
                originalText = formattedText = "";
            } else {
                // lowerCaseValue and textWithoutDiacritic are compared against incomplete, but
                // spans go onto the original text, so offsets are reused across the three strings.
                final String lowerCaseValue = formattedText.toString().toLowerCase();

                final String textWithoutDiacritic = removeDiacritic(originalText.toString()).toLowerCase();

                int start = lowerCaseValue.indexOf(incomplete);
                int startWithoutDiacritic = textWithoutDiacritic.indexOf(incomplete);

                // an empty search string would match at the same position forever
                if (!incomplete.isEmpty() && (start >= 0 || startWithoutDiacritic >= 0)) {
                    // Wrapped only when there is at least one hit, so a non-matching search
                    // returns the caller's object untouched.
                    formattedText = new SpannableString(formattedText);

                    while (start >= 0) {
                        // Clamped to the original length in case lowercasing produced a longer
                        // string than the original. Example: "Hello hello" with "hello" matches at
                        // 0 and 6, giving spans [0,5) and [6,11).
                        int spanStart = Math.min(start, originalText.length());
                        int spanEnd = Math.min(start + incomplete.length(), originalText.length());

                        ((Spannable) formattedText).setSpan(new BackgroundColorSpan(backgroundColor), spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ((Spannable) formattedText).setSpan(new ForegroundColorSpan(textColor), spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Searching from spanEnd means matches never overlap: "aaaa" with "aa"
                        // highlights [0,2) and [2,4).
                        start = lowerCaseValue.indexOf(incomplete, spanEnd);
                    }

                    // Second pass over the diacritic-free text; for plain ASCII text it finds the
                    // same ranges again and adds a second, identical pair of spans.
                    while (startWithoutDiacritic >= 0) {
                        int spanStart = Math.min(startWithoutDiacritic, originalText.length());
                        int spanEnd = Math.min(startWithoutDiacritic + incomplete.length(), originalText.length());

                        ((Spannable) formattedText).setSpan(new BackgroundColorSpan(backgroundColor), spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ((Spannable) formattedText).setSpan(new ForegroundColorSpan(textColor), spanStart, spanEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        startWithoutDiacritic = textWithoutDiacritic.indexOf(incomplete, spanEnd);
                    }
                }
            }
        }

        return formattedText;
    }

    public static void setConfig(TransUtilityConfig config) {
        // Replaces the shared config used by all ago and date-label formatting; later calls
        // overwrite earlier ones.
        transUtilityConfig = config;
    }

    /**
     * Scans every static field of R.id by reflection and returns the name of the first whose value
     * equals id; with no match, or on any reflection error, it returns the id as a decimal string.
     */
    public static String getResourceIdName(int id) {
        try {
            Field[] drawables = R.id.class.getFields();
            for (Field field : drawables) {
                Integer resInt = (Integer) field.get(null);
                if (resInt != null) {
                    int resourceId = resInt;
                    if (resourceId == id) {
                        return field.getName();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(id);
    }

    public static long convertStringToTimestamp(String date) throws ParseException {
        // Default pattern for convertStringToTimestamp when the caller gives none.
        return convertStringToTimestamp(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static long convertStringToTimestamp(String date, String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        // The text is read as UTC, so the returned epoch millis do not depend on the device time
        // zone.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // parse throws ParseException on unparseable text rather than returning null, so getTime
        // is reached only with a parsed date.
        Date parsed = sdf.parse(date);
        return parsed.getTime();
    }

    /**
     * Formats timestamp1 minus timestamp2 as a count plus a unit label and the ago suffix from the
     * config. Example: 5,400,000 ms is 5400 s; that falls in the hours band, 5400/3600 gives 1,
     * remainder 1800 lies in [900,2700), so the result is "1.5" followed by timeUnitHours, a space
     * and timeFormatAgo.
     */
    public static String convertTimestampToAgoString(long timestamp1, long timestamp2) {
        long difference = timestamp1 - timestamp2;
        long differenceAsSeconds = TimeUnit.MILLISECONDS.toSeconds(difference);
        // A zero or negative difference, as with a future timestamp, is shown as 1 second.
        if (differenceAsSeconds <= 0) {
            differenceAsSeconds = 1;
        }

        String agoString = differenceAsSeconds + timeUnitFormatting(transUtilityConfig.timeUnitSeconds);

        long differenceForMinutesHoursDays = differenceAsSeconds;
        // 60 to 3600 seconds become whole minutes by integer division: 90 s gives 1 minute and
        // 3600 s gives 60 minutes.
        if (differenceForMinutesHoursDays >= 60 && differenceForMinutesHoursDays <= 3600) {
            agoString = Math.round(differenceForMinutesHoursDays / 60) + timeUnitFormatting(transUtilityConfig.timeUnitMinutes);
        } else if (differenceForMinutesHoursDays > 3600 && differenceForMinutesHoursDays < 84600) {
            long roundedHour = Math.round(differenceForMinutesHoursDays / 3600);
            // The remainder below a full hour picks the suffix: under 900 s rounds down, 900 to
            // 2699 s adds ".5", and 2700 s or more adds one hour. Example: 9000 s is 2 h with
            // remainder 1800, giving "2.5".
            long halfHour = (differenceForMinutesHoursDays % 3600);
            String halfHourString = halfHour >= 900 && halfHour < 2700 ? ".5" : "";
            roundedHour = roundedHour + (halfHour >= 2700 ? 1 : 0);
            agoString = roundedHour + halfHourString + timeUnitFormatting(transUtilityConfig.timeUnitHours);
        } else if (differenceForMinutesHoursDays >= 84600) {
            // Integer division truncates, so 85,000 s gives 0 days, which the next line raises to
            // 1.
            int days = Math.round(differenceForMinutesHoursDays / 86400);
            agoString = (days == 0 ? 1 : days) + timeUnitFormatting(transUtilityConfig.timeUnitDays);
        }
        return agoString;
    }

    /**
     * The parameter receives whichever unit label the caller passes, seconds through days; the
     * config's ago suffix is appended after a space.
     */
    private static String timeUnitFormatting(String timeUnitDays) {
        return timeUnitDays + " " + transUtilityConfig.timeFormatAgo;
    }

    /**
     * Interprets the timestamp in the default time zone, then applies the same
     * today/tomorrow/yesterday rules as convertDateToString.
     */
    public static String convertTimestampToString(long timestamp, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);

        return convertDateToString(calendar, format);
    }


    public static String convertTimestampToDateString(long timestamp, String format) {
        // The ago string is measured from the current system time.
        if (TIME_FORMAT_AGO.equalsIgnoreCase(format)) {
            return convertTimestampToAgoString(System.currentTimeMillis(), timestamp);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timestamp);
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
            // Uses the Calendar's zone, which is the device default, so the output is local time.
            dateFormat.setTimeZone(calendar.getTimeZone());
            return dateFormat.format(calendar.getTime());
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String convertDateToString(Date date, String format) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return convertDateToString(calendar, format);
    }

    @SuppressLint("SimpleDateFormat")
    private static String convertDateToString(Calendar calendarDate, String format) {
        String result = null;
        if (calendarDate != null) {
            Calendar calendarToday = GregorianCalendar.getInstance();
            Calendar calendarTomorrow = GregorianCalendar.getInstance();
            // DAY_OF_YEAR arithmetic rolls over month and year ends, so tomorrow and yesterday are
            // correct across those ends.
            calendarTomorrow.add(Calendar.DAY_OF_YEAR, 1);
            Calendar calendarYestarday = GregorianCalendar.getInstance();
            calendarYestarday.add(Calendar.DAY_OF_YEAR, -1);

            if (format.equalsIgnoreCase("dd.MM.yyyy")) {
                if (calendarDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                    result = transUtilityConfig.dateToday;

                } else if (calendarDate.get(Calendar.YEAR) == calendarTomorrow.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarTomorrow.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarTomorrow.get(Calendar.DAY_OF_MONTH)) {
                    result = transUtilityConfig.dateTomorrow;

                } else if (calendarDate.get(Calendar.YEAR) == calendarYestarday.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarYestarday.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarYestarday.get(Calendar.DAY_OF_MONTH)) {
                    result = transUtilityConfig.dateYesterday;

                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    dateFormat.setTimeZone(calendarDate.getTimeZone());
                    result = dateFormat.format(calendarDate.getTime());
                }

            } else {
                if (calendarDate.get(Calendar.YEAR) == calendarToday.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarToday.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarToday.get(Calendar.DAY_OF_MONTH)) {
                    // A same-day date gives the config's dateToday label, ", " and the 24-hour
                    // time.
                    result = transUtilityConfig.dateToday + ", ";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setTimeZone(calendarDate.getTimeZone());
                    result += dateFormat.format(calendarDate.getTime());

                } else if (calendarDate.get(Calendar.YEAR) == calendarTomorrow.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarTomorrow.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarTomorrow.get(Calendar.DAY_OF_MONTH)) {
                    result = transUtilityConfig.dateTomorrow + ", ";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setTimeZone(calendarDate.getTimeZone());
                    result += dateFormat.format(calendarDate.getTime());

                } else if (calendarDate.get(Calendar.YEAR) == calendarYestarday.get(Calendar.YEAR) &&
                        calendarDate.get(Calendar.MONTH) == calendarYestarday.get(Calendar.MONTH) &&
                        calendarDate.get(Calendar.DAY_OF_MONTH) == calendarYestarday.get(Calendar.DAY_OF_MONTH)) {
                    result = transUtilityConfig.dateYesterday + ", ";
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    dateFormat.setTimeZone(calendarDate.getTimeZone());
                    result += dateFormat.format(calendarDate.getTime());

                } else {
                    // Dates other than the three adjacent days are shown as day, month, year and
                    // 24-hour time.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
                    dateFormat.setTimeZone(calendarDate.getTimeZone());
                    result = dateFormat.format(calendarDate.getTime());
                }
            }
        }

        return result;
    }


    public static boolean isGpsEnabled(Context context) {
        // getSystemService may return null; the overload below treats null as GPS off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return isGpsEnabled(locationManager);
    }

    public static boolean isGpsEnabled(LocationManager locationManager) {
        // Reports only whether the GPS provider is switched on, not whether it has a fix.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Location getLastGPSLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return getLastGPSLocation(locationManager);
    }

    /**
     * Returns the cached GPS fix without starting a new request; null when there is no manager, no
     * cached fix, or location permission is missing, in which case the SecurityException is
     * logged.
     */
    public static Location getLastGPSLocation(LocationManager locationManager) {
        Location m_Location = null;
        if (locationManager != null) {
            try {
                m_Location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException ex) {
                TransLogger.getLogger().e(ex);
            }
        }
        return m_Location;
    }

    /**
     * Uses GPS when that provider is enabled, otherwise the network provider, otherwise null. An
     * enabled GPS provider with no cached fix still returns null without falling back to network.
     */
    public static Location getLastLocation(LocationManager locationManager) {
        Location m_Location = null;
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                try {
                    m_Location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } catch (SecurityException ex) {
                    TransLogger.getLogger().e(ex);
                }
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                try {
                    m_Location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (SecurityException ex) {
                    TransLogger.getLogger().e(ex);
                }
            }
        }
        return m_Location;
    }

    /**
     * @param context Application context
     * @return true if connected, otherwise false
     */
    public static boolean isConnectedToInternet(Context context) {
        // A network that is still connecting also counts as connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isConnectedToInternet(ConnectivityManager connectionManager) {
        NetworkInfo netInfo = connectionManager.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Per-type lookup; a device without Wi-Fi gets null NetworkInfo and so reports false.
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    public static boolean isConnectedToMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobile != null && mobile.isConnected();
    }

    /**
     * @return difference from local to remote, converted to whole days
     */
    public static int getDateDiffInDays(Date local, Date remote) {
        // Integer division truncates toward zero: 36 hours later gives 1, and 36 hours earlier
        // gives -1. Any time of day is counted, so 23 hours across midnight gives 0.
        final long diff = remote.getTime() - local.getTime();
        return (int) (diff / (MILLISECS_PER_DAY));
    }

    /**
     * Formats in the default zone as 24-hour time; a null date yields null.
     */
    public static String convertDateToHourMinuteString(Date date) {
        String dateString = null;

        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            dateString = dateFormat.format(date);
        }

        return dateString;
    }

    /**
     * First treats the Uri path as a file path and returns it if that file exists; otherwise
     * queries the media store's DATA column and returns the first row's value. Returns null when
     * the cursor is null or empty.
     */
    public static String decodeMediaUriToPath(Context context, Uri contentUri) {
        String path = null;

        File imageFile = new File(contentUri.getPath());
        if (imageFile.exists()) {
            path = imageFile.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    path = cursor.getString(column_index);
                }
                // Closed after reading whether or not a row was found, so the cursor is not
                // leaked.
                cursor.close();
            }
        }

        return path;
    }

    public static String getPhoneModel() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAndroidVersion() {
        // API level number as text, not the release name.
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static Date getDateFromString(String stringDate) throws ParseException {
        // Parsed in the device's default zone and locale, unlike convertStringToTimestamp, which
        // uses UTC.
        final DateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());
        return format.parse(stringDate);
    }

    /**
     * Check device able dial phone number
     */
    public static boolean isPhoneCallsSupport(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // PHONE_TYPE_NONE means the device has no voice radio.
        return telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static boolean isSMSSupport() {
        boolean smsSupport = false;
        try {
            // Any exception while getting the default SmsManager is treated as no SMS support.
            smsSupport = SmsManager.getDefault() != null;
        } catch (Exception exIgnored) {
            exIgnored.printStackTrace();
        }

        return smsSupport;
    }

    /**
     * Opens the dialer with the number filled in; ACTION_DIAL does not place the call. Null
     * context, null phone or an empty phone does nothing.
     */
    public static void callAction(String phone, Context context) throws ActivityNotFoundException {
        if (context != null && phone != null && !phone.isEmpty()) {
            String telephone = phone;

            // Numbers longer than 10 characters without "+" get one: "123456789012" becomes
            // "+123456789012". Ten characters or fewer are left as is.
            if (telephone.length() > 10 && !telephone.startsWith("+")) {
                telephone = "+" + telephone;
            }

            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
            // NEW_TASK lets the intent be started from a non-Activity context such as the
            // application context.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
        }
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        boolean app_installed;
        if (ctx == null)
            app_installed = false;
        else {
            PackageManager pm = ctx.getPackageManager();
            app_installed = isAppInstalled(pm, packageName);
        }

        return app_installed;
    }

    /**
     * Walks the whole installed-package list and compares names ignoring case; a null manager or a
     * name matching no package gives false.
     */
    public static boolean isAppInstalled(PackageManager pm, String packageName) {
        boolean app_installed = false;
        if (pm != null) {
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            for (PackageInfo pi : packs) {
                if (pi.packageName.equalsIgnoreCase(packageName)) {
                    app_installed = true;
                    break;
                }
            }
        }
        return app_installed;
    }

    /**
     * Throws NameNotFoundException when the package is not installed, rather than returning null.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) throws
            PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getPackageInfo(packageName, flags);
    }

    public static void openUrl(Context context, String url) {
        // Throws ActivityNotFoundException if nothing on the device handles the URL.
        Intent browse = new Intent(Intent.ACTION_VIEW);
        browse.setData(Uri.parse(url));
        context.startActivity(browse);
    }

    /**
     * Utility class that keeps the device awake while running a command
     */
    private static class Device {

        /**
         * Wakes up device and runs the given command
         */
        public static void WeakUpDeviceAndDo(Context context, ICommand onWeekUpCommand) {
            if (onWeekUpCommand != null) {
                // A partial wake lock keeps the CPU running while the screen may stay off.
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, null);
                wakeLock.setReferenceCounted(true);
                wakeLock.acquire();

                // The command runs synchronously on the calling thread, and the lock is held for
                // its whole duration.
                onWeekUpCommand.execute();

                // Each acquire on this reference-counted lock is matched by exactly one release
                // here.
                wakeLock.release();
            }
        }
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels with a sample size from the
     * larger of the height and width ratios. Example: a 4000x3000 image with max 1000x1000 gives
     * widthRatio 4 and heightRatio 3, so inSampleSize is 4. If maxWidth or maxHeight is 0, the
     * image is decoded at full size.
     */
    public static Bitmap shrinkBitmap(String pathName, int maxWidth, int maxHeight) {
        Bitmap resultImageBitmap;
        if (maxWidth != 0 && maxHeight != 0) {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            // only reads the image bounds into the options
            BitmapFactory.decodeFile(pathName, bmpFactoryOptions);
            int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight / (float) maxHeight);
            int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) maxWidth);

            // When both ratios are at most 1, the image already fits, so no sampling is set.
            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    bmpFactoryOptions.inSampleSize = heightRatio;
                } else {
                    bmpFactoryOptions.inSampleSize = widthRatio;
                }
            }

            // Must be reset to false, or the second decode would again return only bounds and no
            // bitmap.
            bmpFactoryOptions.inJustDecodeBounds = false;
            resultImageBitmap = BitmapFactory.decodeFile(pathName, bmpFactoryOptions);
        } else {
            resultImageBitmap = BitmapFactory.decodeFile(pathName);
        }

        return resultImageBitmap;
    }

    /**
     * serialize a bundle to a gzipped Base64 string
     *
     * @param bundle bundle to serialize
     */
    public static String serializeBundle(final Bundle bundle) {
        String base64;
        // A pooled Parcel is obtained here and always returned by recycle in the finally block, on
        // success or failure.
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(bos));
            // The Bundle's marshalled parcel bytes are what gets compressed; deserializeBundle
            // reverses these same steps.
            zos.write(parcel.marshall());
            // Closing before toByteArray flushes the buffered stream and writes the gzip trailer;
            // without this the output would be truncated.
            zos.close();
            // DEFAULT Base64 inserts line breaks; deserializeBundle decodes with the same flag.
            base64 = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
        return base64;
    }


    /**
     * deserialize a gzipped Base64 string to a bundle
     */
    public static Bundle deserializeBundle(final String bundleString) {
        // Expects exactly the output of serializeBundle: Base64, then gzip, then marshalled parcel
        // bytes. Returns null on an IOException, such as input that is not gzip data.
        final Parcel parcel = Parcel.obtain();
        try {
            final ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            final byte[] buffer = new byte[1024];
            final GZIPInputStream zis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(bundleString, Base64.DEFAULT)));
            int len = 0;
            // Reads in 1024-byte chunks until end of stream, since the uncompressed size is not
            // known in advance.
            while ((len = zis.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            zis.close();
            parcel.unmarshall(byteBuffer.toByteArray(), 0, byteBuffer.size());
            // unmarshall leaves the read position at the end of the data; rewinding to 0 is
            // required before readBundle.
            parcel.setDataPosition(0);
            return parcel.readBundle();
        } catch (final IOException ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }


    /**
     * This method change value for every escaping from screen, from <b>\/</b> to <b>/</b> and etc.
     *
     * @param s source
     * @return unescaped value
     */
    public static String unescape(String s) {
        // Applies JSON unescaping, so "\\t" becomes a tab. If unescaping throws, the input is
        // returned unchanged and the error is logged.
        String result = s;

        try {
            StringEscapeUtils stringEscapeUtils = new StringEscapeUtils();
            result = stringEscapeUtils.unescapeJson(s);
        } catch (Exception ex) {
            TransLogger.getLogger().e(ex);
        }

        return result;
    }

    /**
     * Finds the nested class of packageName's R class whose simple name, the part after '$',
     * equals className, then reads the static int field called name. Example: ("eu.dorrario",
     * "drawable", "icon") reads eu.dorrario.R$drawable.icon. Returns 0 when the class or field is
     * missing.
     */
    public static int getResourceIdByName(String packageName, String className, String name) {
        int id = 0;
        try {
            Class<?> r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desireClass = null;

            for (Class aClass : classes) {
                if (aClass.getName().split("\\$")[1].equals(className)) {
                    desireClass = aClass;
                    break;
                }
            }

            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | IllegalAccessException
                | NoSuchFieldException e) {
            TransLogger.getLogger().e(e);
        }

        return id;
    }

    /**
     * Localised labels used by the date and ago formatters; every field starts as "", so until
     * setConfig supplies values those outputs carry empty labels.
     */
    public static class TransUtilityConfig {
        public String dateToday = "";
        public String dateTomorrow = "";
        public String dateYesterday = "";
        public String timeUnitSeconds = "";
        public String timeUnitMinutes = "";
        public String timeUnitHours = "";
        public String timeUnitDays = "";
        public String timeFormatAgo = "";
    }
}
