/*
 * Volley listener for a profile update: on a success code with at least one returned user, it
 * writes the first TransUser over the local row through the DAO. Errors and SQL failures are only
 * logged, and nothing is retried.
 */
package eu.nortetor.synch.listeners;

import android.util.Log;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.TransUser;

import java.sql.SQLException;
import java.util.Date;

public class ListenerUpdateProfile implements TransBaseRequest.TransListener<TransUser> {

    private final static String TAG = "ListenerUpdateProfile";

    @Override
    public void onResponse(ResponseObject<TransUser> response) {
        // An empty data list is treated as nothing to store, even when the code is a success.
        if (response.getCode() == ResponseCodes.RESULT_SUCCESS && response.getData().size() != 0) {
            try {
                TransUser transUser = response.getData().get(0);
                // When the server sends no update date, the current time is filled in so the
                // stored user always has one.
                if (transUser.getDateUpdate() == null) {
                    transUser.setDateUpdate(new Date());
                }
                DatabaseManager.getInstance().getDBNorteTorHelper().getTransUserDao().update(transUser);
                Log.d(TAG, "Response success - update TransUser");
            } catch (SQLException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "Response error- update TransUser");
    }

    @Override
    public void onFinish(FinishResponse response) {

    }

    @Override
    public Class<TransUser> getDataType() {
        return TransUser.class;
    }
}
