/*
 * Fetches one order from the server after a task change and then sends an acceptance for the task
 * that the queued DataSynch row points at. requestUrl and prepareRequest describe the call.
 * onSuccess passes the response to the order-list listener so the returned order is processed,
 * then stores the matching Task in mTask. onFinish reads that shared field to build and execute a
 * RequestTaskAcceptance, so it acts only after onSuccess has found a task. While mTask is null,
 * onFinish sends nothing.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Task;
import eu.nortetor.library.model.TaskAcceptance;
import eu.nortetor.library.model.User;
import eu.nortetor.notifications.NotificationUtility;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.rest.request.OrderListServerRequest;
import eu.nortetor.rest.request.ServerRequestAbstract;
import eu.nortetor.synch.json.JsonTaskAcceptance;

import java.sql.SQLException;
import java.util.Date;

public class RequestOrderUpdate extends RequestDataAbstract<Order, TransRequest<Order>> {

    /**
     * Supplies the transport user id for the request path; if it or its transport user is null,
     * requestUrl returns an empty string.
     */
    private User mUser;
    /**
     * Task from the returned order whose id equals the DataSynch row id; it stays null until
     * onSuccess finds one.
     */
    private Task mTask;

    public RequestOrderUpdate(Context context, User user, DataSynch dataSynch) {
        super(context, dataSynch);
        mUser = user;
    }

    @Override
    protected void onSuccess(ResponseObject<Order> response) throws SQLException {

        NotificationUtility notification = new NotificationUtility();
        // The whole response goes to the order-list listener first, built with the auth data of
        // the synch row's user, so the returned order is handled there before the task lookup
        // below.
        OrderListServerRequest.OrderListListener taskListListener = new OrderListServerRequest.OrderListListener(
                context, notification, dataSynch.getUser().getAuthData());
        taskListListener.onResponse(response);

        //find the task of this data synch for acceptance
        if(response != null && response.getData() != null && response.getData().size() != 0){
            Order order = response.getData().get(0);
            // Only the first returned order is searched, and the row id is compared as a task id;
            // if several tasks matched, the last one would be kept.
            for(Task t : order.getTasks()) {
                if (t.getIdTask() == dataSynch.getRowId())
                    mTask = t;
            }


            // The stats event is written only when an account is signed in; the task lookup above
            // happens either way.
            Account account = AuthConstants.getCurrentAccount(AccountManager.get(context));
            if(account != null) {
                DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(
                        new StatsEvents("TransTask", account.name, "Order update", "User Action", new Date()));
            }
        }
    }

    @Override
    protected void onFinish(){
        if(mTask == null)
            return;

        // Builds a new UPDATE row for the TaskAcceptance table whose data is the task serialized
        // as JSON, keyed by the task id and owned by the same user, and executes it directly.
        DataSynch dsynch = new DataSynch();

        TaskAcceptance taskAcceptance = new TaskAcceptance(mTask);
        JsonTaskAcceptance jsonTaskAcceptance = new JsonTaskAcceptance();
        JsonElement data = jsonTaskAcceptance.serialize(taskAcceptance, TaskAcceptance.class, null);

        dsynch.setData(data.toString());
        dsynch.setRowId(mTask.getIdTask());
        dsynch.setType(DataSynch.Type.UPDATE);
        dsynch.setTableName("TaskAcceptance");
        dsynch.setUser(dataSynch.getUser());

        RequestTaskAcceptance requestTaskAcceptance = new RequestTaskAcceptance(context, dsynch);
        requestTaskAcceptance.execute();

    }

    @Override
    protected void onError(ResponseObject<Order> response) {
        Crashlytics.log("Task acceptance Error.");
        super.onError(response);
    }


    @Override
    protected RequestBuilder<Order, TransRequest<Order>> prepareRequest() {
        RequestBuilder.DefaultRequestBuilder<Order> builder = RestHelper.restBuilder();
        builder.setDataType(Order.class);
        return builder;
    }

    @Override
    protected String requestUrl(DataSynch dataSynch) {
        StringBuilder stringBuilder = new StringBuilder();
        // Without a transport user the path cannot be built.
        if(mUser == null || mUser.getTransUser() == null)
            return stringBuilder.toString();

        // For user 7 whose task belongs to local order 42, the path is the table's mapped base
        // followed by idUser/7/orderStatus/1,2,3,4,5/idOrder/42.
        stringBuilder.append(ServerRequestAbstract.urlMap(dataSynch.getTableName()));
        stringBuilder.append("idUser/"+mUser.getTransUser().getIdTransUser());
        stringBuilder.append("/orderStatus/1,2,3,4,5");
        // Looks up the local order that owns the task whose id is the row id.
        Order order = DatabaseManager.getInstance().getDBOrder().getOrderByTask(dataSynch.getRowId());
        stringBuilder.append("/idOrder/"+order.getIdOrder());
        return stringBuilder.toString();
    }
}
