/*
 * Uploads the image file of a task-event picture together with fields naming the picture, event,
 * task and order. It then stores the server-assigned mongoId and idDocument on the local Picture
 * row. The picture is parsed from the DataSynch JSON in the constructor, and prepareRequest reads
 * its picture, event, task and order from that parsed object. onSuccess replaces the field with
 * the server's first returned item before updating the database.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import eu.fensatia.AuthConstants;
import eu.dorrario.Log.TransLogger;
import eu.jalrefen.rest.FileRequest;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.TaskEventPicture;
import eu.nortetor.server.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Date;

/**
 * Request that fetch and save id's and some other data from server
 */
public class RequestTaskEventPicture extends RequestDataAbstract<TaskEventPicture, FileRequest<TaskEventPicture>> {

    /**
     * Parsed from the row's JSON at construction; overwritten with the server's first item in
     * onSuccess.
     */
    private TaskEventPicture taskEventPicture;

    public RequestTaskEventPicture(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
        taskEventPicture = Constants.gsonSerializer().fromJson(dataSynch.getData(), TaskEventPicture.class);
    }



    @Override
    protected RequestBuilder<TaskEventPicture, FileRequest<TaskEventPicture>> prepareRequest() {
        RequestBuilder.FileRequestBuilder<TaskEventPicture> builder = new RequestBuilder.FileRequestBuilder<>();

        Picture picture = taskEventPicture.getPicture();
        // The upload reads the file stored at the picture's local path.
        File file  = new File(picture.getPath());
        builder.setFile(file);

        builder.addParam("idTaskEventPicture", taskEventPicture.getIdTaskEventPicture());
        builder.addParam("idPicture", picture.getIdPicture());
        builder.addParam("name", picture.getName());
        builder.addParam("eventType", taskEventPicture.getTaskEvent().getEventType());
        builder.addParam("idTask", taskEventPicture.getTaskEvent().getTask().getIdTask());
        // If encoding fails the address is sent as an empty string; otherwise it is URL-encoded in
        // UTF-8, so "Main St 5" is sent as "Main+St+5".
        String address = "";
        try {
            address = URLEncoder.encode(taskEventPicture.getTaskEvent().getTask().getAddress(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            TransLogger.getLogger().e(e);
        }
        builder.addParam("taskAddress", address);
        builder.addParam("taskType", taskEventPicture.getTaskEvent().getTask().getTaskType());
        builder.addParam("idOrder", taskEventPicture.getTaskEvent().getTask().getOrder().getIdOrder());

        builder.setDataType(TaskEventPicture.class);
        return builder;
    }

    @Override
    protected void onSuccess(ResponseObject<TaskEventPicture> response) throws SQLException {
        Log.d("RequestTaskEvent", "RequestTaskEventPicture - onSuccess");

        // An empty response skips the picture update but still records the stats event below.
        if (response.getData().size() > 0) {
            // From here the field holds the server's copy, so the lookup below uses the returned
            // idPicture.
            taskEventPicture = response.getData().get(0);

            if (taskEventPicture.getPicture() != null) {
                // picture
                Picture picture = taskEventPicture.getPicture();

                UpdateBuilder<Picture, Integer> updateBuilder =
                        DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().updateBuilder();
                // Only mongoId and idDocument are changed; the other columns of the local row are
                // left as they are.
                updateBuilder.updateColumnValue("mongoId", picture.getMongoId());
                updateBuilder.updateColumnValue("idDocument", picture.getIdDocument());

                Where<Picture, Integer> where = updateBuilder.where();
                where.eq("idPicture", taskEventPicture.getPicture().getIdPicture());

                updateBuilder.update();
            }

            }
        // The stats event is written only when an account is signed in.
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Request Task Event Picture", "User Action", new Date()));
        }

    }
}
