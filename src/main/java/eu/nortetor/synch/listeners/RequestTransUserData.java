/*
 * Fetches the signed-in transport user's data and saves it locally. Any picture it carries is
 * created as a new Picture row, and the existing TransUser row is then updated. A stats event is
 * recorded for the current account. prepareRequest sets the response type and attaches a new
 * TransRequestFuture as the listener.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.rest.TransRequestFuture;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.rest.RestHelper;

import java.sql.SQLException;
import java.util.Date;

/**
 * Class that request current logged TransUserData
 */
public class RequestTransUserData extends RequestDataAbstract<TransUser, TransRequest<TransUser>> {

    public RequestTransUserData(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
    }

    @Override
    protected void onSuccess(ResponseObject<TransUser> response) throws SQLException {
        // Only the first returned user is used.
        TransUser transUser = response.getData().get(0);
        // The photo's new Picture is stored first, so the row keeps a link to it.
        if (transUser.getPicture() != null) {
            DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(transUser.getPicture());
        }
        // ORMLite update matches the row by the id in the response, so a user with no stored row
        // is not inserted.
        DatabaseManager.getInstance().getDBNorteTorHelper().getTransUserDao().update(transUser);
        // The stats event is written only when an account is signed in.
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Request Trans User Data", "User Action",new Date()));

        }
    }

    @Override
    protected RequestBuilder<TransUser, TransRequest<TransUser>> prepareRequest() {

        RequestBuilder.DefaultRequestBuilder<TransUser> builder = RestHelper.restBuilder();
        builder.setDataType(TransUser.class);

        // A new future is created and set as the listener each time a builder is prepared.
        TransRequestFuture<TransUser> listener = TransRequestFuture.newFuture();
        builder.setListener(listener);

        return builder;
    }
}
