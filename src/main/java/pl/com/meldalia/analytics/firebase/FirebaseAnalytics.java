/*
 * Analytics sink that turns each event into a Firebase Analytics log entry and forwards user
 * properties. It wraps a single Firebase client that init must supply before getInstance is used.
 * The event name is category, action and label joined with "__", and the value is sent as the
 * item-name parameter.
 */
package pl.com.meldalia.analytics.firebase;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import pl.com.meldalia.analytics.Analytics;
import pl.com.meldalia.analytics.AnalyticsEvent;

public class FirebaseAnalytics implements Analytics {
	private static final String SEPARATOR = "__";

	private com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics;

	/**
	 * The instance is created on first use of the holder; its Firebase client stays null until
	 * init runs.
	 */
	private static class Holder {
		static FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
	}

	/**
	 * The null check makes a missing init fail here with a clear message rather than deep inside
	 * sendEvent.
	 */
	public static FirebaseAnalytics getInstance() {
		if (Holder.INSTANCE.firebaseAnalytics == null) {
			throw new NullPointerException("You must initialize firebase analytics first");
		}
		return Holder.INSTANCE;
	}

	public static void init(com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics) {
		Holder.INSTANCE.firebaseAnalytics = firebaseAnalytics;
	}

	@Override
	public void sendEvent(@NonNull AnalyticsEvent event) {
		// The bundle stays empty when the event has no value; otherwise the value's toString()
		// goes under ITEM_NAME.
		Bundle bundle = new Bundle();
		if (event.getValue() != null) {
			bundle.putString(com.google.firebase.analytics.FirebaseAnalytics.Param.ITEM_NAME, event.getValue().toString());
		}
		// Same naming as the log sink; for example, category "cart", no action and label "open"
		// give "cart__open".
		String eventType = event.getCategory() +
				(TextUtils.isEmpty(event.getAction()) ? "" : (SEPARATOR + event.getAction())) +
				(TextUtils.isEmpty(event.getLabel()) ? "" : (SEPARATOR + event.getLabel()));
		firebaseAnalytics.logEvent(eventType, bundle);
	}

	@Override
	public void setUserProperty(@NonNull String key, String value) {
		// Goes through getInstance, so it throws the same exception when init has not run.
		FirebaseAnalytics.getInstance().firebaseAnalytics.setUserProperty(key, value);
	}
}
