/*
 * Uploads the image file of a task picture with fields naming the picture and, when known, its
 * task and order. It then stores the server-assigned mongoId and idDocument on the local Picture
 * row. The picture is parsed from the DataSynch JSON in the constructor, and both prepareRequest
 * and the row match in onSuccess use that parsed object.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.FileRequest;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.server.Constants;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Date;

/**
 * Request that fetch and save id's and some other data from server
 */
public class RequestTaskPicture extends RequestDataAbstract<TaskPicture, FileRequest<TaskPicture>> {

    /**
     * Parsed from the row's JSON at construction and never replaced, unlike the response item read
     * in onSuccess.
     */
    TaskPicture mTaskPicture;


    public RequestTaskPicture(Context context, DataSynch dataSynch) {
        super(context, dataSynch);
        mTaskPicture = Constants.gsonSerializer().fromJson(dataSynch.getData(), TaskPicture.class);

    }

    @Override
    protected RequestBuilder<TaskPicture, FileRequest<TaskPicture>> prepareRequest() {
        RequestBuilder.FileRequestBuilder<TaskPicture> builder = new RequestBuilder.FileRequestBuilder<>();

        Picture picture = mTaskPicture.getPicture();
        // The upload reads the file stored at the picture's local path.
        File file  = new File(picture.getPath());
        builder.setFile(file);

        builder.addParam("idTaskPicture", mTaskPicture.getIdTaskPicture());
        builder.addParam("idPicture", picture.getIdPicture());
        builder.addParam("name", picture.getName());

        // Task fields are sent only when the picture has a task; without one, idTask, taskAddress
        // and taskType are left out.
        if(mTaskPicture.getTask() != null) {
            builder.addParam("idTask", mTaskPicture.getTask().getIdTask());
            // If encoding fails the address is sent as an empty string; otherwise it is
            // URL-encoded in UTF-8, so spaces become "+".
            String address = "";
            try {
                address = URLEncoder.encode(mTaskPicture.getTask().getAddress(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            builder.addParam("taskAddress", address);
            builder.addParam("taskType", mTaskPicture.getTask().getTaskType());
        }
        // idOrder needs both a task and an order, so it is omitted when either is missing.
        if(mTaskPicture.getTask() != null && mTaskPicture.getTask().getOrder() != null) {
            builder.addParam("idOrder", mTaskPicture.getTask().getOrder().getIdOrder());
        }


        builder.setDataType(TaskPicture.class);
        return builder;
    }

    @Override
    protected void onSuccess(ResponseObject<TaskPicture> response) throws SQLException {
        // An empty response skips the picture update but still records the stats event below.
        if (response.getData().size() > 0) {
            TaskPicture taskPicture = response.getData().get(0);

            if (taskPicture.getPicture() != null) {
                // picture
                Picture picture = taskPicture.getPicture();

                UpdateBuilder<Picture, Integer> updateBuilder =
                        DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().updateBuilder();
                // Only mongoId and idDocument are changed; the other columns of the local row are
                // left as they are.
                updateBuilder.updateColumnValue("mongoId", picture.getMongoId());
                updateBuilder.updateColumnValue("idDocument", picture.getIdDocument());

                // The new values come from the server's picture, but the row is matched by the
                // idPicture parsed locally at construction.
                Where<Picture, Integer> where = updateBuilder.where();
                where.eq("idPicture", mTaskPicture.getPicture().getIdPicture());

                updateBuilder.update();
            }
        }

        // The stats event is written only when an account is signed in.
        Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
        if(account != null) {
            DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                    new StatsEvents("TransTask", account.name, "Request Task Picture", "User Action", new Date()));
        }
    }
}
