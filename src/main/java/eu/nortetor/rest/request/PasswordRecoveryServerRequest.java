/*
 * Builds a POST request that starts password recovery for a user given by e-mail or transport id.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.rest.RestHelper;

import java.util.HashMap;
import java.util.Map;

public class PasswordRecoveryServerRequest extends ServerRequestAbstract{

    /**
     * Empty, but the implicit super() call still builds the base URL from the PHP domain.
     */
    public PasswordRecoveryServerRequest(){

    }

    public RequestBuilder.DefaultRequestBuilder<String> sendPasswordRecoveryRequest(String emailOrTransId, TransBaseRequest.TransListener<String> listener) {
        RequestBuilder.DefaultRequestBuilder<String> builder = null;

        Map<String, String> paramsToSend = new HashMap<String, String>();
        paramsToSend.put("emailOrTransId", emailOrTransId);

        builder = RestHelper.<String>restBuilder();
        builder.setMethod(Request.Method.POST);
        builder.setUrl(prepareUrl("/drive/recovery"));
        // The body is a JSON object with the single key emailOrTransId, holding the value exactly
        // as given.
        builder.setData((new Gson()).toJson(paramsToSend));
        builder.setListener(listener);
        // 30000 ms, or 30 seconds.
        builder.setTimeout(30000);

        return builder;
    }

}
