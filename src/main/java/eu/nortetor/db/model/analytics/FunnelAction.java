package eu.nortetor.db.model.analytics;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One action of a funnel: its name, whether it has happened, and its position in the funnel.
 */
@DatabaseTable(tableName = "FunnelAction")
public class FunnelAction {

    @DatabaseField(id = true, canBeNull = false)
    int hash;

    @DatabaseField
    String name;

    @DatabaseField
    boolean confirmed;

    @DatabaseField
    int index;

    @DatabaseField(foreign = true)
    FunnelData funnelData;

    public void setHash(int hash) {
        this.hash = hash;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFunnelData(FunnelData funnelData) {
        this.funnelData = funnelData;
    }
}
