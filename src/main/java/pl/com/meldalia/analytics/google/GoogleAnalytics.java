/*
 * Sends analytics events to Google Analytics through one shared tracker. init must run once before
 * any getInstance call; it stores the SDK object and creates the tracker from a resource id, and
 * getInstance throws until then. setUserProperty records each property both on the tracker and in
 * an ordered map. sendEvent attaches that map's values as custom dimensions on every event it
 * sends.
 */
package pl.com.meldalia.analytics.google;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.LinkedHashMap;
import java.util.Map;

import pl.com.meldalia.analytics.Analytics;
import pl.com.meldalia.analytics.AnalyticsEvent;

public class GoogleAnalytics implements Analytics {

    private static final String SEPARATOR = "__";
    private Tracker tracker;
    private com.google.android.gms.analytics.GoogleAnalytics googleAnalytics;
    /**
     * Insertion order fixes each property's custom dimension index; updating an existing name
     * keeps its original slot.
     */
    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private static class Holder {
        private static GoogleAnalytics INSTANCE = new GoogleAnalytics();
    }

    public static GoogleAnalytics getInstance() {
        if (Holder.INSTANCE.googleAnalytics == null) {
            throw new NullPointerException("Call init first");
        }
        return Holder.INSTANCE;
    }

    public static void init(com.google.android.gms.analytics.GoogleAnalytics googleAnalytics,int resourceId) {
        if (Holder.INSTANCE.googleAnalytics != null) {
            throw new IllegalStateException("GoogleAnalytics was initialized");
        }
        Holder.INSTANCE.googleAnalytics = googleAnalytics;
        // getInstance succeeds here only because googleAnalytics was assigned on the line before.
        GoogleAnalytics.getInstance().tracker = googleAnalytics.newTracker(resourceId);

    }

    @Override
    public void sendEvent(@NonNull AnalyticsEvent event) {
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // Category, action and label are joined with "__", and empty parts are left out. For
        // example, "shop", "buy", "" gives "shop__buy". A null category becomes the text "null"
        // through string concatenation.
        String eventType = event.getCategory() +
                (TextUtils.isEmpty(event.getAction()) ? "" : SEPARATOR + event.getAction()) +
                (TextUtils.isEmpty(event.getLabel()) ? "" : SEPARATOR + event.getLabel());
        eventBuilder.setCategory(eventType);
        // Integer and Long values are sent as the numeric event value; any other non-null value is
        // sent as the action text.
        if(event.getValue() !=null){
            if(event.getValue() instanceof Integer){
                eventBuilder.setValue((Integer)event.getValue());
            }else if(event.getValue() instanceof Long){
                eventBuilder.setValue((Long) event.getValue());
            }else{
                eventBuilder.setAction(event.getValue().toString());
            }
        }
        // Dimension indices start at 1, so the first property stored becomes dimension 1 and the
        // second becomes dimension 2.
        int index = 1;
        for(Map.Entry<String, String> param : userProperties.entrySet()){
            eventBuilder.setCustomDimension(index,param.getValue());
            index++;
        }
        tracker.send(eventBuilder.build());
    }

    @Override
    public void setUserProperty(@NonNull String propertyName, String value) {
        // Names are stored with a leading "&", so "uid" and "&uid" refer to the same tracker field
        // and map entry.
        if(!propertyName.startsWith("&")){
            propertyName = "&" + propertyName;
        }
        tracker.set(propertyName, value);
        userProperties.put(propertyName, value);
    }

}
