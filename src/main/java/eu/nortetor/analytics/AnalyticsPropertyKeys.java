/*
 * Holds a shared analytics property key; the private constructor blocks instantiation.
 */
package eu.nortetor.analytics;

public class AnalyticsPropertyKeys {

    public static final String TRANS_ID_PROPERTY_KEY = "transId";

    private AnalyticsPropertyKeys() {
    }
}
