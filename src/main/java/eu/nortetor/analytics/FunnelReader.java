/*
 * Rebuilds Funnel objects from stored funnel records and reports whether one exists, reading them
 * all through the database manager's funnels table. For each stored action, its name is mapped to
 * its confirmed flag, in the order the query returns the actions. No method throws SQLException.
 * Instead each one logs it and returns a fallback: null, false, or whatever map has been built so
 * far.
 */
package eu.nortetor.analytics;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.analytics.FunnelAction;
import eu.nortetor.db.model.analytics.FunnelData;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.com.meldalia.analytics.funnels.Funnel;
import pl.com.meldalia.analytics.funnels.IFunnelReader;

public class FunnelReader implements IFunnelReader {

    private final DatabaseManager databaseManager;

    public FunnelReader(DatabaseManager databaseManager) {
        this.databaseManager = databaseManager;
    }

    @Override
    public Funnel read(int hash) {
        Funnel funnel = null;
        try {
            // Returns null when no record has this hash, and the method passes that null on.
            FunnelData funnelData = this.databaseManager.getFunnelsDB().getByHash(hash);
            if (funnelData == null) {
                return null;
            }
            // The LinkedHashMap keeps the actions in their stored index order. If two actions
            // share a name, the later confirmed flag wins, but the key keeps its first position.
            Map<String, Boolean> actions = new LinkedHashMap<>();

            for (FunnelAction action : funnelData.getActions()) {
                actions.put(action.getName(), action.isConfirmed());
            }
            funnel = new Funnel(actions);
        } catch (SQLException e) {
            TransLogger.getLogger().e(e);
        }

        // Stays null if the query threw, so callers cannot tell a failed read from a missing
        // funnel.
        return funnel;
    }

    @Override
    public boolean funnelExists(int hash) {
        boolean exists = false;
        try {
            FunnelData funnelData = this.databaseManager.getFunnelsDB().getByHash(hash);
            if (funnelData != null) {
                exists = true;
            }
        } catch (SQLException e) {
            TransLogger.getLogger().e(e);
        }

        return exists;
    }

    @Override
    public Map<Integer, Funnel> readAll() {
        // If an exception stops the loop partway, the funnels already added are still returned.
        Map<Integer, Funnel> result = new LinkedHashMap<>();
        try {
            List<FunnelData> allFunnels = this.databaseManager.getFunnelsDB().getAllFunnels();
            for (FunnelData funnelData : allFunnels) {
                Map<String, Boolean> actions = new LinkedHashMap<>();
                for (FunnelAction action : funnelData.getActions()) {
                    actions.put(action.getName(), action.isConfirmed());
                }
                // Keyed by stored hash, so two records with the same hash would leave only the
                // last one.
                result.put(funnelData.getHash(), new Funnel(actions));
            }
        } catch (SQLException e) {
            TransLogger.getLogger().e(e);
            // Only readAll also reports the exception to Crashlytics; the other methods just log
            // it.
            Crashlytics.logException(e);
        }


        return result;
    }
}
