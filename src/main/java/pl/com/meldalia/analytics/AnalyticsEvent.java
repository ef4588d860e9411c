/*
 * Mutable event description built by chained setters: category, action, label and a value, plus
 * maps for custom dimensions, custom metrics and free-form string parameters. Sinks read these
 * through the getters when the event is sent.
 */
package pl.com.meldalia.analytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

    /**
     * Keyed by the index given to setCustomDimension; setting the same index again overwrites the
     * earlier group.
     */
    private final Map<Integer, String> customDimension = new HashMap<>();
    private final Map<Integer, Float> customMetric = new HashMap<>();
    private final Map<String, String> parameters = new HashMap<>();
    private String category, action, label;
    /**
     * Any object; sinks send its toString() form and skip it when null.
     */
    private Object value;

    public String getCategory() {
        return category;
    }

    public AnalyticsEvent setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getAction() {
        return action;
    }

    public AnalyticsEvent setAction(String action) {
        this.action = action;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public AnalyticsEvent setLabel(String label) {
        this.label = label;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public AnalyticsEvent setValue(Object value) {
        this.value = value;
        return this;
    }

    /**
     * Sets custom dimension value.
     */
    public AnalyticsEvent setCustomDimension(int index, String group) {
        customDimension.put(index, group);
        return this;
    }

    /**
     * Sets custom metric value.
     */
    public AnalyticsEvent setCustomMetric(int index, float value) {
        customMetric.put(index, value);
        return this;
    }

    /**
     * Adds a free-form string parameter; an existing key is overwritten.
     */
    public AnalyticsEvent set(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /**
     * Returns the event's own map, not a copy, so changes made by a caller show up in this event.
     */
    public Map<Integer, String> getCustomDimension() {
        return customDimension;
    }

    public Map<Integer, Float> getCustomMetric() {
        return customMetric;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
