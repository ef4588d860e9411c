package eu.sytanor.objects;

/**
 * A date as the server sent it, with its epoch milliseconds (see TimestampParser).
 */
public class Timestamp {
    public String date;
    public long time;
}
