package eu.dorrario.statistics;

import com.appsee.Appsee;

import eu.dorrario.Log.TransLogger;

/**
 * Wraps the tracker so that its exceptions are logged rather than thrown to callers.
 */
public class TransAppsee {

    /**
     *  Method used to set name of used screen for statistic analytics
     */

    public static void setAppSeeStartScreen(String name) {
        try {
            Appsee.startScreen(name);
        } catch (Exception e) {
            TransLogger.getLogger().e(e);
        }
    }

    /**
     *  Method used to set api key of appsee tracker (dashboard)
     */
    public static void startAppSee(String appSeeAPIKey) {
        try {
            Appsee.start(appSeeAPIKey);
        } catch (Exception e) {
            TransLogger.getLogger().e(e);
        }
    }
}
