/*
 * Contract for a sink that can send events and record the steps of funnels.
 */
package pl.com.meldalia.analytics;

import android.support.annotation.NonNull;

public interface FunnelAnalytics {
    void sendEvent(@NonNull AnalyticsEvent event);

    void registerFunnelAction(String eventName);

    void registerFunnelAction(String eventName, Object value);
}
