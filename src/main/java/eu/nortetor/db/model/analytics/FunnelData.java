package eu.nortetor.db.model.analytics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;
import java.util.List;

/**
 * A stored analytics funnel, keyed by its hash, with its actions in "index" order.
 */
@DatabaseTable(tableName = "FunnelData")
public class FunnelData {

    @DatabaseField(id = true, canBeNull = false)
    int hash;

    /**
     * FunnelAction's field "funnelData" points back here. Eager, so the actions come with every
     * read, sorted by their position.
     */
    @ForeignCollectionField(eager = true, foreignFieldName = "funnelData", orderColumnName = "index")
    Collection<FunnelAction> actions;

    public int getHash() {
        return hash;
    }

    public void setHash(int hash) {
        this.hash = hash;
    }

    public Collection<FunnelAction> getActions() {
        return actions;
    }

    public void setActions(List<FunnelAction> actions) {
        this.actions = actions;
    }
}
