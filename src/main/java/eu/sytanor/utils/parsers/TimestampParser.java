/*
 * Gson deserializer that turns a JSON date string into a Timestamp holding both the original text
 * and its UTC epoch milliseconds. It parses with the format given at construction, or with the
 * default format.
 */
package eu.sytanor.utils.parsers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import eu.sytanor.objects.Timestamp;
import eu.sytanor.utils.Helpers;

import java.lang.reflect.Type;
import java.text.ParseException;

public class TimestampParser implements JsonDeserializer<Timestamp> {

    private final String dateFormat;
    /**
     * This field is not final, so changing it affects only parsers built afterwards with the
     * no-argument constructor.
     */
    public static String DEFAULT_MESSAGE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public TimestampParser() {
        this.dateFormat = DEFAULT_MESSAGE_DATE_FORMAT;
    }

    public TimestampParser(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public Timestamp deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final Timestamp dateTimestamp = new Timestamp();

        String dateString = json.getAsString();


        // A string that does not match the format is printed and leaves time at 0, while date
        // still keeps the raw text. With the default format, "1970-01-01T00:00:10" gives 10000,
        // but "10:00" gives 0.
        long timestamp = 0;
        try {
            timestamp = Helpers.convertStringToTimestamp(dateString, dateFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        dateTimestamp.date = dateString;
        dateTimestamp.time = timestamp;
        return dateTimestamp;
    }
}
