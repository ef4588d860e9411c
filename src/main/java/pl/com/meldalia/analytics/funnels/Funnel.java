/*
 * A funnel is an ordered list of named steps, each marked confirmed or not, plus the event to send
 * when all are done. Steps must be confirmed in order: isMeetsConditions(String) allows a step
 * only when every step before it is confirmed. Reset actions are names that clear progress. The
 * funnel's hash, computed from its steps, is the key used by the manager, reader and writer.
 */
package pl.com.meldalia.analytics.funnels;

import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.meldalia.analytics.AnalyticsEvent;

public class Funnel {
    /**
     * Insertion order is the step order; true means the step is confirmed.
     */
    private final Map<String, Boolean>  actions = new LinkedHashMap<>();
    private AnalyticsEvent analyticsEvent;
    /**
     * Keyed by the name's hashCode, so two names with the same hash count as one reset action.
     */
    private SparseArray<String> resetActions = new SparseArray<>();

    public Funnel() {
    }

    /**
     * Copies the entries, keeping the given map's order and confirmed flags.
     */
    public Funnel(Map<String, Boolean> actions) {
        this();
        this.actions.putAll(actions);
    }

    /**
     * New steps start unconfirmed and are appended at the end; a duplicate name throws.
     */
    public Funnel addAction(String event) {
        if (actions.containsKey(event)) {
            throw new IllegalStateException("Event " + event + " is already registered");
        }
        actions.put(event, false);
        return this;
    }

    public Map<String, Boolean> getActionsCopy() {
        return new LinkedHashMap<>(actions);
    }

    /**
     * Throws when any earlier step is still unconfirmed; confirming an already confirmed step
     * leaves it true.
     */
    public void confirmAction(String action) {
        if (!isMeetsConditions(action)) {
            throw new IllegalStateException("You have to confirm earlier actions");
        }
        actions.put(action, true);
    }

    /**
     * The exact name must be a step; the scan then walks steps in order until the first name equal
     * ignoring case. With a=true, b=false and c=false, "b" returns true because a is confirmed,
     * while "c" returns false because b is not. An unknown name always returns false.
     */
    public boolean isMeetsConditions(String active) {
        if (actions.containsKey(active)) {
            for (Map.Entry<String, Boolean> entry : actions.entrySet()) {
                if (entry.getKey().equalsIgnoreCase(active)) {
                    break;
                }
                if (!entry.getValue()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when every step is confirmed, and also true for a funnel with no steps.
     */
    public boolean isMeetsConditions() {
        for (Map.Entry<String, Boolean> entry : actions.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Computed from the current step map, so confirming or resetting steps may change the value
     * and with it the key the funnel would get if added again.
     */
    public int getFunnelHash() {
        return IFunnelWriter.FunnelWriterHelper.calculateHash(actions);
    }

    public void setAnalyticsEvent(AnalyticsEvent analyticsEvent) {
        this.analyticsEvent = analyticsEvent;
    }

    public AnalyticsEvent getAnalyticsEvent() {
        return analyticsEvent;
    }

    /**
     * Marks every step unconfirmed but keeps the steps, event and reset actions.
     */
    public void reset() {
        for (Map.Entry<String, Boolean> entry : actions.entrySet()) {
            entry.setValue(false);
        }
    }

    public boolean isResetAction(String action) {
        return resetActions.indexOfKey(action.hashCode()) >= 0;
    }

    void addResetAction(String action) {
        resetActions.put(action.hashCode(), action);
    }

    /**
     * Takes over the given array itself, so two funnels given the same array share their reset
     * actions.
     */
    void setResetActions(SparseArray<String> resetActions) {
        this.resetActions = resetActions;
    }

    SparseArray<String> getResetActions() {
        return resetActions;
    }
}
