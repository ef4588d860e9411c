/*
 * Sends a task event to the server and, on success, writes the returned event back locally and
 * publishes its task id, event type and, when present, confirmation task id through syncData. The
 * constructor registers the request as its own dependent-data handler, so picture rows tied to the
 * event are sent as event-picture uploads or deletions. requestSuccess and syncData report false
 * and null until onSuccess runs. A static builder lets callers post an event directly, outside the
 * queued flow.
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
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.synch.IDependentData;
import eu.nortetor.synch.ISyncRequest;
import eu.nortetor.synch.SynchService;
import eu.nortetor.synch.json.JsonTaskEvent;

import java.sql.SQLException;
import java.util.Date;

/**
 * Request that sends TaskEvent data to server.
 */
public class RequestTaskEvent extends RequestDataAbstract<TaskEvent, TransRequest<TaskEvent>> implements IDependentData, ISyncRequest {

    /**
     * Set only in onSuccess, so it stays false after an error.
     */
    private boolean requestSuccess = false;
    /**
     * Filled in onSuccess; null before that.
     */
    private Bundle requestSyncData = null;


    public RequestTaskEvent(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
        //set dependent data listener
        setDependentEvent(this);
    }


    /**
     * Builds a standalone request to the drive/tasks/events path of the current environment's PHP
     * domain, carrying the event serialized with JsonTaskEvent, the given listener and a timeout
     * of 10000.
     */
    public static RequestBuilder.DefaultRequestBuilder<TaskEvent> sendTaskProblemRequest(
            TaskEvent mTaskEvent, TransBaseRequest.TransListener<TaskEvent> listener) {
        // URL
        String url = String.format("%s/drive/tasks/events", RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString());

        RequestBuilder.DefaultRequestBuilder<TaskEvent> builder = RestHelper.restBuilder();

        String jsonString =  new JsonTaskEvent().serialize(mTaskEvent, null, null).toString();

        builder.setMethod(1)
                .setUrl(url)
                .setListener(listener).setData(jsonString)
                .setTimeout(10000);
        return builder;
    }

    @Override
    protected void onSuccess(ResponseObject<TaskEvent> response) throws SQLException {

        requestSuccess = true;
        // Only the first returned event is used.
        TaskEvent taskEvent = response.getData().get(0);

        // Saves the returned event through the task-event table so fields the server filled are
        // kept locally.
        DatabaseManager.getInstance().getDBTaskEvent().updateTaskEvent(taskEvent);
        requestSyncData = new Bundle();
        // For an event on task 12 whose task has confirmation task 3, the bundle holds idTask 12,
        // the event type and idConfirmationTask 3; without a task the last key is absent.
        requestSyncData.putInt("idTask", taskEvent.getIdTask());
        requestSyncData.putString("eventType", taskEvent.getEventType());
        if(taskEvent.getTask() != null){
            requestSyncData.putInt("idConfirmationTask", taskEvent.getTask().getIdConfirmationTask());
        }
        // The stats event is written only when an account is signed in.
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Task Event", "User Action",new Date()));

        }
    }

    @Override
    protected RequestBuilder<TaskEvent, TransRequest<TaskEvent>> prepareRequest() {
        RequestBuilder.DefaultRequestBuilder<TaskEvent> builder = RestHelper.restBuilder();
        builder.setDataType(TaskEvent.class);
        return builder;
    }

    @Override
    public void onDependentData(DataSynch dataSynch) {
        // DELETE rows start an event-picture deletion and INSERT rows an upload; any other type is
        // ignored.
        if(dataSynch.getType() == DataSynch.Type.DELETE){
            RequestDeleteTaskEventPicture deletePicture = new RequestDeleteTaskEventPicture(context, dataSynch);
            deletePicture.execute();
        } else if(dataSynch.getType() == DataSynch.Type.INSERT){
            RequestTaskEventPicture sendPicture = new RequestTaskEventPicture(context, dataSynch);
            sendPicture.execute();
        }
    }


    @Override
    public SynchService.SynchType getSyncType() {
        // Reported to the sync service as a task event.
        return SynchService.SynchType.TASK_EVENT;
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
