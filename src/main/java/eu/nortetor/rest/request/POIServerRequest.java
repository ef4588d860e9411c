/*
 * Builds a GET request to the map server's POI check endpoint, whose reply is parsed into
 * POIDBCheckResponse carrying the server's POI database creation time.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.rest.RestHelper;

import java.util.Date;
import java.util.Map;

public class POIServerRequest {

    public RequestBuilder.DefaultRequestBuilder<POIDBCheckResponse> checkPOIDBCreationTimeRequest(Map<String, String> paramsToSend, TransBaseRequest.TransListener<POIDBCheckResponse> listener){
        RequestBuilder.DefaultRequestBuilder<POIDBCheckResponse> builder;
        builder = RestHelper.<POIDBCheckResponse>restBuilder();
        builder.setMethod(Request.Method.GET);
        // Unlike the ServerRequestAbstract subclasses, this URL uses plain http and the map domain
        // instead of the PHP domain.
        builder.setUrl("http://" + RuntimeEnviroments.getInstance().getEnviroment().getMapDomain().domain + "/poi/check.php");
        builder.setListener(listener);

        return builder;
    }


    /**
     * Reply shape holding the POI database creation time reported by the server.
     */
    public static class POIDBCheckResponse {
        Date dbCreationTime;

        public Date getdbCreationTime() {
            return dbCreationTime;
        }
        public void setdbCreationTime(Date dbCreationTime_){
            dbCreationTime = dbCreationTime_;
        }

    }

}
