package eu.nortetor.library;

import rx.Subscription;

public class RxUtils {
    /**
     * Ends a subscription that may not have been made yet.
     */
    public static void unsubscribeIfNotNull(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
