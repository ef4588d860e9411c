/*
 * Contract for an analytics sink that records events and sets user properties.
 */
package pl.com.meldalia.analytics;

import android.support.annotation.NonNull;

public interface Analytics {
    void sendEvent(@NonNull AnalyticsEvent event);

    void setUserProperty(@NonNull String key, String value);
}
