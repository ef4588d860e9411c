package eu.nortetor.synch;

import android.os.Bundle;

/**
 * Describes one sync request: its data snapshot, its SynchType, and whether its response was
 * processed.
 */
public interface ISyncRequest {
    /**
     * Returns sync data at the time of request
     * @return
     */
    public Bundle syncData();

    /**
     * Returns synch type for which this request was made
     * @return
     */
    public SynchService.SynchType getSyncType();

    /**
     * Returns true if act response was processed otherwise false
     * @return
     */
    public boolean requestSuccess();
}
