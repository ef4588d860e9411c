package eu.nortetor.synch;

import eu.nortetor.db.model.DataSynch;

/**
 * Callback for classes whose data depends on sync results.
 */
public interface IDependentData {
    /**
     * Called when a synchronization response carries dependent data,
     * so that classes depending on it can update their own data.
     * @param dataSynch
     */
    void onDependentData (DataSynch dataSynch);
}
