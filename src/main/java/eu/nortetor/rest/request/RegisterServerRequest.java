/*
 * Builds the POST request for account registration: the caller's parameter map becomes the JSON
 * body, and the reply type is chosen by the caller's listener.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.rest.RestHelper;

import java.util.Map;

public class RegisterServerRequest extends ServerRequestAbstract{


    public RegisterServerRequest(){


    }

    public <T> RequestBuilder.DefaultRequestBuilder<T> sendRegisterRequest(Map<String, String> paramsToSend, TransBaseRequest.TransListener<T> listener) {
        RequestBuilder.DefaultRequestBuilder<T> builder = null;

        builder = RestHelper.<T>restBuilder();
        builder.setMethod(Request.Method.POST);
        builder.setUrl(prepareUrl("/drive/register"));
        // Each map entry becomes one string field of the JSON object.
        builder.setData((new Gson()).toJson(paramsToSend));
        builder.setListener(listener);
        builder.setTimeout(30000);

        return builder;
    }


    /**
     * Reply shape holding the transId field of a registration reply.
     */
    public static class RegisterResponse{
        String transId;

        public String getTransId() {
            return transId;
        }

        public void setTransId(String transId) {
            this.transId = transId;
        }
    }



}
