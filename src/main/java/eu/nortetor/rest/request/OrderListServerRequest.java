/*
 * Fetches the logged-in driver's orders with status 1 to 5 and mirrors them into the local
 * database. getOrderList builds the GET request, and OrderListListener receives the reply. On
 * success run() opens an ORMLite transaction whose body is the listener's own call(). call()
 * writes each order, its tasks and its sub-lists through synchronizeData, which also counts tasks
 * that are new or changed; it then queues a receipt confirmation for the stored order ids and
 * saves the server timestamp. The count is then passed to the notification alert together with the
 * response.
 */
package eu.nortetor.rest.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderAdrs;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.OrderLoadType;
import eu.nortetor.db.model.OrderRequirements;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.User;
import eu.nortetor.library.AuthData;
import eu.nortetor.library.TransUtility;
import eu.nortetor.notifications.INotificationAlert;
import eu.nortetor.rest.AuthenticationError;
import eu.nortetor.rest.RequestHeadersAuthData;
import eu.nortetor.rest.RequestHeadersUser;
import eu.nortetor.rest.RestHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OrderListServerRequest extends ServerRequestAbstract {

    /**
     * Key that ServerRequestAbstract.urlMap maps to the orders path "/drive/orders/"; the string
     * has to match exactly there.
     */
    public static String nameOfDbSynchTable = "RequestTaskUpdate";

    /**
     * Returns null when no user is given, so callers get no builder at all. The URL carries the
     * user's transport-user id and the fixed status filter 1,2,3,4,5, and the headers are taken
     * from the user object.
     */
    public RequestBuilder.DefaultRequestBuilder<Order> getOrderList(User user){
        RequestBuilder.DefaultRequestBuilder<Order> requestB = null;
        if(user != null) {
            requestB = RestHelper.<Order>restBuilder();
            requestB.setRequestHeaders(new RequestHeadersUser(user));
            requestB.setClientId("YOUR_CLIENT_ID");
            requestB.setUrl(prepareUrl("/drive/orders/idUser/" + user.getTransUser().getIdTransUser()+ "/orderStatus/1,2,3,4,5"));
            requestB.setMethod(Request.Method.GET);
            // 2 * 75 * 1000 is 150000 ms, or 150 seconds; UserTasksRequests.getLogedUserTasks
            // later replaces it with 60 seconds.
            requestB.setTimeout(2 * 75 * 1000);
        }

        return requestB;
    }

    /**
     * Acts as the response listener, as the Runnable that starts the transaction and as the
     * Callable that runs inside it, so all three roles share the response and numOfNewTask fields.
     */
    public static class OrderListListener implements TransBaseRequest.TransListener<Order>, Callable<Void>, Runnable{

        protected Context mContext;
        /**
         * Set by onResponse before run() is called; call() reads its data and timestamp, so call()
         * must not run before a response has arrived.
         */
        protected ResponseObject<Order> response;
        protected INotificationAlert mNotificationAlert;
        private TransBaseRequest.FinishListener finishListener;
        /**
         * Number of tasks found new or changed in the last synchronisation; it is passed to the
         * notification alert.
         */
        private int numOfNewTask = 0;
        private AuthData mAuthData;

        public  OrderListListener(Context context, INotificationAlert notificationAlert, AuthData authData){
            this.mContext = context;
            this.mNotificationAlert = notificationAlert;
            this.mAuthData = authData;
        }

        @Override
        public void onResponse(ResponseObject<Order> response) {
            this.response = response;
            if(response.getCode() == ResponseCodes.RESULT_SUCCESS && response.getData() != null){
                run();
            }
            if(mNotificationAlert != null) mNotificationAlert.notifySyncAlert(mContext, response, numOfNewTask);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            //DO NOTHING
        }

        @Override
        public void onFinish(eu.jalrefen.rest.FinishResponse response) {
            if(finishListener != null) finishListener.onFinish(response);
        }

        @Override
        public void run() {
            try {
                // callInTransaction invokes call() below and commits only if it returns normally;
                // an exception rolls back every order written in this batch.
                TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(), this);
            } catch (SQLException e) {
                // Nothing from the rolled-back batch was stored, so no task counts as new.
                numOfNewTask = 0;
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

        @Override
        public Void call() throws Exception {
            List<Integer> ordersIdList = new ArrayList<Integer>();
            // Ends up as the executing person of the last order in the list, and that single id is
            // sent with all the order ids in the confirmation.
            int idUser = 0;
            // Reset so that the count covers only this response.
            numOfNewTask = 0;
            for(Order order : response.getData()){
                synchronizeData(order);
                ordersIdList.add(order.getIdOrder());
                idUser = order.getExecutePerson().getIdTransUser();
            }

            // An empty order list sends no confirmation, but the timestamp below is still stored.
            if((ordersIdList.size() > 0)){
                // The confirmation is queued inside the transaction, before it commits.
                sendReciveConfirmationRequest(ordersIdList, idUser);
            }

            // A null timestamp leaves the stored synchronisation time as it was.
            if(response.getTimestamp() != null){
                TransUtility.setOrdersSynchronizationTime(mContext, response.getTimestamp());
            }

            return null;
        }

        /**
         * Method synchronize data with database
         */
        private void synchronizeData(Order order) throws  SQLException{
            // The order row is written and its sub-tables are cleared before the tasks and
            // sub-lists below are written, so those writes land after the clear.
            DatabaseManager.getInstance().getDBOrder().createOrUpdate(order);
            DatabaseManager.getInstance().getDBOrder().clearOrderSubTables(order);

            for(Task task : order.getTasks()){
                // Looks up every stored task with this id; a null or empty result means the task
                // is new.
                List<Task> taskFromDatabse = DatabaseManager.getInstance().getDBTask().getAllTasksWithId(task.getIdTask());
                if( (taskFromDatabse == null) || (taskFromDatabse.size() == 0) ){
                    numOfNewTask++;
                    DatabaseManager.getInstance().getDBTask().createOrUpdate(task);
                    if(task.getTaskEvents() != null){
                        for(TaskEvent taskEvent : task.getTaskEvents()){
                            DatabaseManager.getInstance().getDBTaskEvent().createTaskEvent(taskEvent);
                        }
                    }
                }else{
                    // a known task counts as new again only when its confirmation id (one it had, not
                    // one arriving for a stored 0), address or address note changed
                    for (Task taskFromDb : taskFromDatabse) {
                        // Null notes are treated as empty so that the comparison never calls a
                        // method on null, and notes compare case-insensitively, so "Gate 3" and
                        // "gate 3" count as unchanged. Each stored row with this id is checked on
                        // its own, so two matching rows can add two to the count.
                        String nullString = "";
                        String addr1 = (taskFromDb.getAddressNote() == null) ? nullString : taskFromDb.getAddressNote();
                        String adr2 = (task.getAddressNote() == null) ? nullString : task.getAddressNote();
                        // Example: a stored confirmation id of 0 and an incoming 57, with the same
                        // address and note, fails this test and falls to the else branch; a stored
                        // 57 and an incoming 58 passes it, and the task counts as new.
                        if ((taskFromDb.getIdConfirmationTask() != 0 && task.getIdConfirmationTask() != taskFromDb.getIdConfirmationTask()) || (!task.getAddress().equals(taskFromDb.getAddress())) || (!adr2.equalsIgnoreCase(addr1))) {
                            numOfNewTask++;
                            // A changed task is marked unreviewed with no acceptance time, and the
                            // incoming task object replaces the stored row.
                            task.setUserReviewed(false);
                            task.setUserAcceptanceTime(null);
                            DatabaseManager.getInstance().getDBTask().createOrUpdate(task);
                        } else if (task.getIdConfirmationTask() != taskFromDb.getIdConfirmationTask()) {
                            // The confirmation id arrived: stored, keeping the driver's review and acceptance.
                            taskFromDb.setIdConfirmationTask(task.getIdConfirmationTask());
                            // Only the stored row is written here, so other differences in the
                            // incoming task are not saved. When neither branch applies, the
                            // incoming task is not written at all.
                            DatabaseManager.getInstance().getDBTask().createOrUpdate(taskFromDb);
                        }
                    }
                }
            }
            // Sub-lists are written after the tasks, and each element is created or updated on its
            // own.
            for(Cargo c : order.getCargoes()){
                DatabaseManager.getInstance().getDBCargo().createOrUpdate(c);
            }
            for(OrderAdrs a : order.getAdrs()){
                DatabaseManager.getInstance().getDBOrderAdr().createOrUpdate(a);
            }
            for(OrderBodies b : order.getBodies()){
                DatabaseManager.getInstance().getDBOrderBodies().createOrUpdate(b);
            }
            for(OrderRequirements r : order.getRequirements()){
                DatabaseManager.getInstance().getDBOrderRequirement().createOrUpdate(r);
            }
            for(OrderLoadType l : order.getLoadTypes()){
                DatabaseManager.getInstance().getDBOrderLoadTypes().createOrUpdate(l);
            }

        }

        @Override
        public Class<Order> getDataType() {
            return Order.class;
        }

        private void sendReciveConfirmationRequest(List<Integer> ordersIdList, int idUser){
            // This listener only logs the outcome; nothing retries the confirmation or changes
            // stored data when it fails.
            TransBaseRequest.TransListener<String> listener = new TransBaseRequest.TransListener<String>() {
                @Override
                public void onResponse(ResponseObject<String> response) {
                    int rsult_code = response.getCode();
                    switch(rsult_code){
                        case ResponseCodes.RESULT_SUCCESS:
                            Log.d("NorteTorApplication", "POTWIERDZENIE OTRZYMANIA LISTY ZADA\u0143? - ALL OK");
                            break;
                        default:
                            String msg = "POTWIERDZENIE OTRZYMANIA LISTY ZADA\ufffd? - Response NOT OK: " + String.valueOf(rsult_code) + " Msg:" + response.getMessage();
                            Log.d("NorteTorApplication", msg);
                            Crashlytics.log(msg);
                            break;
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    String msg = "POTWIERDZENIE OTRZYMANIA LISTY ZADA\u0143? - ERROR: " + error.getMessage() + " CAUSE:" + error.getCause();
                    Log.d("NorteTorApplication", msg);
                    Crashlytics.log(msg);
                }

                @Override
                public void onFinish(FinishResponse response) {

                }

                @Override
                public Class<String> getDataType() {
                    return String.class;
                }
            };

            RequestBuilder.DefaultRequestBuilder<String> builder = new UserTasksRequests().sendOrderConfirmationRequest(idUser, ordersIdList, listener);
            // Authorisation comes from the AuthData given to the listener, not from the User used
            // for the order request.
            builder.setRequestHeaders(new RequestHeadersAuthData(mAuthData));
            // An authentication failure on this request is handled by the current-user
            // synchronisation handler, built from the same context and AuthData.
            builder.setRequestAuthenticationError(new AuthenticationError.AuthenticationErrorSynchCurrentUser(mContext, mAuthData));
            // The built request is handed to the shared RestRequest instance for sending.
            RestRequest.getInstance().addRequest(builder.getRequest());
        }
    }

}
