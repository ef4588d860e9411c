/*
 * Sends a task confirmation for a DataSynch row. On success it marks the returned task as synced
 * locally and exposes the task id to the sync service through syncData. The constructor registers
 * the request as its own dependent-data handler, so picture rows linked to the task are sent as
 * picture uploads or deletions. requestSuccess and syncData read state that only onSuccess sets,
 * so they report false and null until a success arrives. A static builder also lets callers post a
 * task directly, outside the queued flow.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.synch.IDependentData;
import eu.nortetor.synch.ISyncRequest;
import eu.nortetor.synch.SynchService;
import eu.nortetor.synch.json.JsonTask;

import java.sql.SQLException;
import java.util.Date;

/**
 * Request for task confirmation.
 */
public class RequestTaskConfirmation extends RequestDataAbstract<Task, TransRequest<Task>> implements IDependentData, ISyncRequest {

    /**
     * Set only in onSuccess, so it stays false after an error.
     */
    private boolean requestSuccess = false;
    /**
     * After success holds the confirmed task's id under idTask; null before that.
     */
    private Bundle requestSyncData = null;

    public RequestTaskConfirmation(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
        //add dependent data listener
        setDependentEvent(this);
    }


    /**
     * Builds a standalone request to the drive/tasks path of the current environment's PHP domain,
     * carrying the task serialized with JsonTask, the given listener and a timeout of 10000.
     */
    public static RequestBuilder.DefaultRequestBuilder<Task> sendTaskConfirmTestRequest(
            Task mTask, TransBaseRequest.TransListener<Task> listener) {
        //URL
        String url = String.format("%s/drive/tasks", RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString());
        String jsonString =  new JsonTask().serialize(mTask, null, null).toString();

        RequestBuilder.DefaultRequestBuilder<Task> builder = RestHelper.restBuilder();

        builder.setMethod(2)
                .setUrl(url)
                .setData(jsonString)
                .setListener(listener)
                .setTimeout(10000);
        return builder;
    }

    @Override
    protected void onSuccess(ResponseObject<Task> response) throws SQLException {

        //set task as "synced"
        requestSuccess = true;
        // Only the first returned task is used; its id drives both the local sync flag and the
        // bundle.
        Task task = response.getData().get(0);

        // Flags the local task row as synced using the id the server returned.
        DatabaseManager.getInstance().getDBTask().setIsSync(task.getIdTask(), true);

        requestSyncData = new Bundle();
        requestSyncData.putInt("idTask", task.getIdTask());

        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Task", "User Action",new Date()));

        }
    }

    @Override
    protected RequestBuilder<Task, TransRequest<Task>> prepareRequest() {
        RequestBuilder.DefaultRequestBuilder<Task> builder = RestHelper.restBuilder();
        builder.setDataType(Task.class);
        return builder;
    }

    @Override
    public void onDependentData(DataSynch dataSynch) {
        // DELETE rows start a picture deletion and INSERT rows a picture upload; any other type is
        // ignored.
        if(dataSynch.getType() == DataSynch.Type.DELETE){
            RequestDeleteTaskPicture deletePicture = new RequestDeleteTaskPicture(context, dataSynch);
            deletePicture.execute();
        } else if(dataSynch.getType() == DataSynch.Type.INSERT){
            RequestTaskPicture sendPicture = new RequestTaskPicture(context, dataSynch);
            sendPicture.execute();
        }
    }

    @Override
    public SynchService.SynchType getSyncType() {
        // Reported to the sync service as an order confirmation.
        return SynchService.SynchType.ORDER_CONFIRMATION;
    }

    @Override
    public Bundle syncData() {
        return requestSyncData;
    }


    @Override
    public boolean requestSuccess() {
        return requestSuccess;
    }
}
