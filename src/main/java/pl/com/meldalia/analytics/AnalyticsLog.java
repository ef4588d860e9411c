/*
 * Analytics sink that only writes events and user properties to the Android debug log under one
 * tag. It builds the same event name as the Firebase sink, which makes it useful for checking
 * names locally.
 */
package pl.com.meldalia.analytics;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

public class AnalyticsLog implements Analytics {
    private static final String DEBUG_TAG = "ANALYTICS";
    private static final String SEPARATOR = "__";

    @Override
    public void sendEvent(@NonNull AnalyticsEvent event) {
        String value = "";
        if (event.getValue() != null) {
            value = event.getValue().toString();
        }
        // Category, then action and label each prefixed by "__" and left out when null or empty;
        // for example, category "buy", action "click" and an empty label give "buy__click". A null
        // category is concatenated as "null".
        String eventType = event.getCategory() +
                (TextUtils.isEmpty(event.getAction()) ? "" : (SEPARATOR + event.getAction())) +
                (TextUtils.isEmpty(event.getLabel()) ? "" : (SEPARATOR + event.getLabel()));
        Log.d(DEBUG_TAG, "eventType: " + eventType + ", value: " + value);
    }

    @Override
    public void setUserProperty(@NonNull String key, String value) {
        Log.d(DEBUG_TAG, "key: " + key + ", value: " + value);
    }
}
