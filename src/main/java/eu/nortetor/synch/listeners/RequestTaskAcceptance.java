/*
 * Sends a task acceptance described by a DataSynch row, such as the one the order-update request
 * builds, and on success records a Task Acceptance stats event for the current account. This class
 * supplies only the response type and the success and error hooks.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.rest.RestHelper;

import java.sql.SQLException;
import java.util.Date;

public class RequestTaskAcceptance extends RequestDataAbstract<TaskAcceptance, TransRequest<TaskAcceptance>> {

    public RequestTaskAcceptance(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
    }

    @Override
    protected void onSuccess(ResponseObject<TaskAcceptance> response) throws SQLException {
        // Without a signed-in account a successful acceptance leaves no stats event.
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Task Acceptance", "User Action", new Date()));
        }
    }

    @Override
    protected void onError(ResponseObject<TaskAcceptance> response) {
        // A Crashlytics breadcrumb is logged before the base error handling runs.
        Crashlytics.log("Task acceptance Error.");
        super.onError(response);
    }
    @Override
    protected RequestBuilder<TaskAcceptance, TransRequest<TaskAcceptance>> prepareRequest() {
        RequestBuilder.DefaultRequestBuilder<TaskAcceptance> builder = RestHelper.restBuilder();
        builder.setDataType(TaskAcceptance.class);
        return builder;
    }
}
