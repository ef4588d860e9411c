/*
 * Reads, saves and deletes funnel records together with their actions through ORMLite query
 * builders and transactions. Both read methods inner-join funnels to their actions, so a funnel
 * with no action rows is never returned. Writes and deletes each run inside one transaction on the
 * helper's connection source, so a failure rolls back every change made in that call.
 */
package eu.nortetor.db;

import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;

import eu.nortetor.db.model.analytics.FunnelAction;
import eu.nortetor.db.model.analytics.FunnelData;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class FunnelsDB {
    /**
     * The manager is used only to reach FunnelActionDB; the helper supplies the DAOs and
     * connection source.
     */
    final DatabaseManager databaseManager;
    final TransDbHelper dbHelper;

    public FunnelsDB(DatabaseManager messageDatabaseManager, TransDbHelper messagerDbHelper) {
        this.databaseManager = messageDatabaseManager;
        this.dbHelper = messagerDbHelper;
    }

    public List<FunnelData> getAllFunnels() throws SQLException {
        QueryBuilder<FunnelData, Integer> funnelDataQueryBuilder = dbHelper.getFunnelDataDao().queryBuilder();
        QueryBuilder<FunnelAction, Integer> funnelActionsQueryBuilder = dbHelper.getFunnelActionDao().queryBuilder();
        // Rows are sorted by the action's index column, the position FunnelWriter assigns.
        funnelActionsQueryBuilder.orderBy("index", true);
        return funnelDataQueryBuilder.
                join(funnelActionsQueryBuilder)
                .distinct()
                .query();
    }

    public FunnelData getByHash(int hash) throws SQLException {
        QueryBuilder<FunnelData, Integer> funnelDataQueryBuilder = dbHelper.getFunnelDataDao().queryBuilder();
        QueryBuilder<FunnelAction, Integer> funnelActionsQueryBuilder = dbHelper.getFunnelActionDao().queryBuilder();
        funnelActionsQueryBuilder.orderBy("index", true);
        return funnelDataQueryBuilder
                .join(funnelActionsQueryBuilder)
                .where()
                .eq("hash", hash)
                .queryForFirst();
    }

    public void createOrUpdate(final FunnelData funnelData) throws SQLException {
        // A SQLException from any step aborts the transaction, and the exception reaches the
        // caller.
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // 1 create/update funnelData
                dbHelper.getFunnelDataDao().createOrUpdate(funnelData);
                // 2 create/update actions for funnelData
                for (FunnelAction funnelAction : funnelData.getActions()) {
                    // Each action is saved through the manager's FunnelActionDB rather than the
                    // DAO directly, but it still uses this same transaction's connection source.
                    databaseManager.getFunnelActionDb().createOrUpdate(funnelAction);
                }
                // Callable needs a return value, and there is nothing to report.
                return null; // void
            }
        });
    }

    public void delete() throws SQLException {
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Action rows are removed before the funnel rows they reference, so no action is
                // left pointing at a deleted funnel.
                dbHelper.getFunnelActionDao().deleteBuilder().delete();
                dbHelper.getFunnelDataDao().deleteBuilder().delete();
                return null;
            }
        });
    }
}
