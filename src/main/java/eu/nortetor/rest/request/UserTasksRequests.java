/*
 * Builds the two order requests around a driver's task list: the receipt confirmation for a set of
 * order ids, and the fetch of the logged-in user's orders limited to the last seven days.
 * getLogedUserTasks starts from OrderListServerRequest.getOrderList, so it keeps that builder's
 * headers, client id and status filter.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.User;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTasksRequests extends ServerRequestAbstract {

    private static final String USER_ID_PARAM = "idUser";
    private static final String ORDERS_IDS_PARAM = "OrdersIds";

    public <T> RequestBuilder.DefaultRequestBuilder<T> sendOrderConfirmationRequest(int idUserWhoConfirm, List<Integer> listOfOrdersIdsToConfirm, TransBaseRequest.TransListener<T> listener){
        RequestBuilder.DefaultRequestBuilder<T> builder = null;
        Map<String, String> paramsToSend = new HashMap<String, String>();
        paramsToSend.put(USER_ID_PARAM, String.valueOf(idUserWhoConfirm));
        // The id list becomes JSON text stored as a string; for example, ids 12 and 15 with user 7
        // give idUser "7" and OrdersIds "[12,15]".
        paramsToSend.put(ORDERS_IDS_PARAM, Constants.gsonDateSerializer().toJson(listOfOrdersIdsToConfirm).toString());

        builder = RestHelper.<T>restBuilder();
        builder.setMethod(Request.Method.PUT).setUrl(prepareUrl("/drive/orders/reciveConfirmation"));
        builder.setRequestId("YOUR_CLIENT_ID");
        builder.setData((new Gson()).toJson(paramsToSend));
        builder.setListener(listener);
        builder.setTimeout(30000);

        return builder;
    }

    public RequestBuilder.DefaultRequestBuilder<Order> getLogedUserTasks(TransBaseRequest.TransListener<Order> listener, User loggedUser) {

        // getOrderList returns null for a null user, so loggedUser has to be non-null here.
        RequestBuilder.DefaultRequestBuilder<Order> requestB = new OrderListServerRequest().getOrderList(loggedUser);
        String url = requestB.getUrl();
        // With a clock past the epoch, synchDate() is positive, so a /date_from/ segment followed
        // by the seconds value is appended after the status filter.
        if(synchDate() > 0){
            url += "/date_from/"+String.valueOf(synchDate());
            requestB.setUrl(url);
        }
        requestB.setDataType(Order.class);
        requestB.setListener(listener);
        // Replaces the 150 second timeout set by getOrderList with 60 seconds.
        requestB.setTimeout(2 * 30 * 1000);
        return requestB;
    }

    // seven days before now, in seconds
    protected long synchDate(){
        // Without a daylight-saving change in between, a clock at 1700000000 seconds gives
        // 1699395200, which is 604800 seconds earlier.
        Calendar gc = GregorianCalendar.getInstance();
        gc.add(Calendar.DAY_OF_YEAR,-7);
        // Dividing the milliseconds by 1000 drops any fraction of a second.
        return gc.getTime().getTime()/1000L;
    }
}
