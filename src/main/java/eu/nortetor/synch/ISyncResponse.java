package eu.nortetor.synch;

import android.os.Bundle;

/**
 * Interface for synchronization response
 */
public interface ISyncResponse {
    /**
     * Command execution will be received as param in onReponse function + synch response data
     * @param type
     */
    public void onResponse(SynchService.SynchType type, Bundle parameters);
}
