package eu.nortetor;

import eu.nortetor.library.NorteTorApplication;
import eu.nortetor.server.Constants;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's Application for the tests (robolectric.properties). Robolectric creates one per test
 * in the same JVM, where Android would start a new process: the process-wide state that a new
 * process would not have is cleared before the app's own onCreate runs.
 */
public class TestNorteTorApplication extends NorteTorApplication {

    @Override
    public void onCreate() {
        try {
            Class<?> holder = Class.forName("pl.com.meldalia.analytics.google.GoogleAnalytics$Holder");
            Object analytics = field(holder, "INSTANCE").get(null);
            field(analytics.getClass(), "googleAnalytics").set(analytics, null);

            Constants constants = Constants.getInstance();
            field(Constants.class, "currentUser").set(constants, null);
            for (String listeners : new String[]{"setUnsetCurrentUserEvents", "updateCurrentUserEvents", "pictureChangeEvents"}) {
                ((List<?>) field(Constants.class, listeners).get(constants)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
