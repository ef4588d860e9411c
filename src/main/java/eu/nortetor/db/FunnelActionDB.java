/*
 * Saves one funnel action through the helper's DAO, inserting or updating by its id and passing
 * SQLException on to the caller.
 */
package eu.nortetor.db;

import eu.nortetor.db.model.analytics.FunnelAction;

import java.sql.SQLException;

public class FunnelActionDB {

    private final TransDbHelper dbHelper;

    public FunnelActionDB(TransDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void createOrUpdate(FunnelAction funnelAction) throws SQLException {
        dbHelper.getFunnelActionDao().createOrUpdate(funnelAction);
    }

}
