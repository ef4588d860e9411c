/*
 * Builds a PUT request that reports the user's transport id, Android version, application version
 * and phone model to /drive/userstatistics.
 */
package eu.nortetor.rest.request;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.rest.RestHelper;

import java.util.HashMap;
import java.util.Map;

public class UserStatisticsServerRequest extends ServerRequestAbstract{
    private Context context;

    public UserStatisticsServerRequest(){
    }

    /**
     * paramsToSend is read by position: index 0 is transId, 1 androidVersion, 2 applicationVersion
     * and 3 phoneModel. An array shorter than four throws ArrayIndexOutOfBoundsException, and
     * extra entries are ignored.
     */
    public <T> RequestBuilder.DefaultRequestBuilder<T> sendUserStatisticsRequest(String [] paramsToSend, TransBaseRequest.TransListener<T> listener){
        RequestBuilder.DefaultRequestBuilder<T> builder = null;

        Map<String, String> statisticsParams = new HashMap<String, String>();
        statisticsParams.put("transId", paramsToSend[0]);
        statisticsParams.put("androidVersion", paramsToSend[1]);
        statisticsParams.put("applicationVersion", paramsToSend[2]);
        statisticsParams.put("phoneModel", paramsToSend[3]);

        builder = RestHelper.<T>restBuilder();
        builder.setMethod(Request.Method.PUT);
        builder.setUrl(prepareUrl("/drive/userstatistics"));
        // The four values become string fields of one JSON object.
        builder.setData((new Gson()).toJson(statisticsParams));
        builder.setListener(listener);
        builder.setTimeout(30000);
        builder.setClientId("YOUR_CLIENT_ID");
        return builder;
    }
}
