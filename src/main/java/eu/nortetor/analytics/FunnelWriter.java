/*
 * Turns a Funnel into a FunnelData record with one FunnelAction per entry and saves the whole set
 * in a single call. clear wipes every stored funnel. SQLExceptions are logged and swallowed, so
 * callers get no signal that a write failed.
 */
package eu.nortetor.analytics;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.analytics.FunnelAction;
import eu.nortetor.db.model.analytics.FunnelData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.com.meldalia.analytics.funnels.Funnel;
import pl.com.meldalia.analytics.funnels.IFunnelWriter;

public class FunnelWriter implements IFunnelWriter {

    private final DatabaseManager messageDatabaseManager;

    public FunnelWriter(DatabaseManager messageDatabaseManager) {
        this.messageDatabaseManager = messageDatabaseManager;
    }


    @Override
    public void write(int hash, Funnel funnel) {

        FunnelData funnelData = new FunnelData();
        // The stored hash is taken from the funnel itself.
        funnelData.setHash(funnel.getFunnelHash());

        List<FunnelAction> actions = new ArrayList<>();
        Map<String, Boolean> funnelActions = funnel.getActionsCopy();
        // Each action gets a 0-based position in the map's iteration order. FunnelsDB later sorts
        // actions by this index, so a three-action funnel stores indexes 0, 1 and 2.
        int index = 0;
        for (Map.Entry<String, Boolean> entry : funnelActions.entrySet()) {
            FunnelAction funnelAction = new FunnelAction();
            // Each action's hash is derived by the helper from the whole action map plus this
            // action's name.
            funnelAction.setHash(FunnelWriterHelper.calculateHashForAction(funnelActions,
                    entry.getKey()));
            funnelAction.setConfirmed(entry.getValue());
            funnelAction.setName(entry.getKey());
            funnelAction.setIndex(index);
            // Sets the back-reference so each action row points at its parent funnel record.
            funnelAction.setFunnelData(funnelData);
            actions.add(funnelAction);
            index++;
        }
        funnelData.setActions(actions);

        try {
            // The funnel and its actions are saved in one transaction, so a failure leaves neither
            // half-written.
            messageDatabaseManager.getFunnelsDB().createOrUpdate(funnelData);
        } catch (SQLException e) {
            TransLogger.getLogger().e(e);
        }
    }

    @Override
    public void clear() {
        try {
            messageDatabaseManager.getFunnelsDB().delete();
        } catch (SQLException e) {
            TransLogger.getLogger().e(e);
        }
    }
}
