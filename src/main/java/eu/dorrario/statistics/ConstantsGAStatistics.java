/*
 * Labels for received and sent byte counts in the daily traffic events.
 */
package eu.dorrario.statistics;

public class ConstantsGAStatistics {
    public static final String TRANSFER_DATA_TRANSMIT = "Transfer data transmit [Bytes]";
    public static final String TRANSFER_DATA_RECEIVED = "Transfer data received [Bytes]";
}
