/*
 * Builds its URL like the event-picture command: the base URL from the table name, then "id/" and
 * the picture's server id, parsed from the queued JSON with the shared Gson from Constants. A
 * queued entry without a nested picture cannot produce a URL. The base class calls onSuccess only
 * for queue rows that are not DELETE. The stats event is then written in the same transaction as
 * the queue-row removal, so a failed write also keeps the row queued.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;

import java.sql.SQLException;
import java.util.Date;

/**
 * Sync command for deleting a task picture. Volley sends no body with DELETE, so the URL names the
 * picture by its server id (mongoId). On success it records a user-action stats event.
 */
public class RequestDeleteTaskPicture extends RequestDataAbstract<TaskPicture, TransRequest<TaskPicture>> {
    public RequestDeleteTaskPicture(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
    }

    @Override
    protected RequestBuilder<TaskPicture, TransRequest<TaskPicture>> prepareRequest() {
        RequestBuilder.DefaultRequestBuilder<TaskPicture> builder = RestHelper.restBuilder();
        builder.setDataType(TaskPicture.class);
        return builder;
    }

    @Override
    protected String requestUrl(DataSynch dataSynch) {
        return super.requestUrl(dataSynch) + "id/" + Constants.gsonSerializer().fromJson(dataSynch.getData(), TaskPicture.class).getPicture().getMongoId();
    }

    @Override
    protected void onSuccess(ResponseObject<TaskPicture> response) throws SQLException {
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        // When no account is signed in, no event is written. Otherwise the event records the
        // account name with this command's own action label.
        if(account!=null) {
            StatsEvents statsEvents = new StatsEvents("TransTask", account.name, "Request Delete Task Picture", "User Action", new Date());
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(statsEvents);
        }
    }
}
