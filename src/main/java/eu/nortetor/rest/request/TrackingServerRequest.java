/*
 * Sends batches of stored Location rows to /drive/tracking as POST requests and removes them from
 * the local database once the server reports success. Both builders serialise the list with the
 * date-aware Gson from Constants and put that text into a "locations" property. LocationsListener
 * holds the same list and deletes those rows on success.
 */
package eu.nortetor.rest.request;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.TransBaseRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Location;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;

import java.util.List;

public class TrackingServerRequest extends ServerRequestAbstract{

    private static final String LOCATIONS_PARAM = "locations";

    /**
     * Sets no listener, so the caller attaches one before sending.
     */
    public RequestBuilder.DefaultRequestBuilder<String> requestLocationsBuilder(List<Location> listOfLocationsToSend) {
        RequestBuilder.DefaultRequestBuilder<String> builder = RestHelper.<String>restBuilder();
        JsonObject jsonObject = new JsonObject();
        // The list becomes JSON text stored as a string value, so the body is an object whose
        // locations field holds escaped JSON rather than a nested array.
        jsonObject.addProperty(LOCATIONS_PARAM, Constants.gsonDateSerializer().toJson(listOfLocationsToSend).toString());
        builder.setData(jsonObject.toString());
        builder.setTimeout(30000);
        builder.setMethod(Request.Method.POST).setUrl(prepareUrl("/drive/tracking"));
        return builder;
    }

    public <T> RequestBuilder.DefaultRequestBuilder<T> sendLocationsRequest(List<Location> listOfLocationsToSend, TransBaseRequest.TransListener<T> listener) {
        RequestBuilder.DefaultRequestBuilder<T> builder = null;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(LOCATIONS_PARAM, Constants.gsonDateSerializer().toJson(listOfLocationsToSend).toString());

        builder = RestHelper.<T>restBuilder();
        // Gson writes a JsonObject as its own JSON text, so this body has the same shape as the
        // one built by requestLocationsBuilder.
        builder.setMethod(Request.Method.POST).setUrl(prepareUrl("/drive/tracking")).setData(new Gson().toJson(jsonObject)).setListener(listener);
        builder.setTimeout(30000);
        return builder;
    }

    public static class LocationsListener implements TransBaseRequest.TransListener<String> {

        private static final String TAG = "LocationsListener";
        /**
         * The constructor keeps the caller's list itself, not a copy, so clearing it below also
         * empties the caller's list.
         */
        private List<Location> mlistOfLocationsToSend = null;
        private TransBaseRequest.FinishListener finishListener;

        public LocationsListener(List<Location> listOfLocationsToSend) {
            mlistOfLocationsToSend = listOfLocationsToSend;
        }

        public LocationsListener(List<Location> listOfLocationsToSend, TransBaseRequest.FinishListener finishListener) {
            this(listOfLocationsToSend);
            this.finishListener = finishListener;
        }

        @Override
        public void onResponse(ResponseObject<String> response) {
            if(response != null) {
                int rsult_code = response.getCode();
                switch (rsult_code) {
                    case ResponseCodes.RESULT_SUCCESS:
                        // Deletes the rows in the sent list; rows that are not in this list are
                        // not passed to the delete.
                        DatabaseManager.getInstance().getDBLocation().deleteFromDB(mlistOfLocationsToSend);
                        break;
                    default:
                        String msg = String.valueOf(rsult_code) + " msg:" + response.getMessage();
                        Log.d(TAG, msg);
                        break;

                }
            }else{
                Log.d("TD2","NULL RESPONSE - LocationsListener");
            }
            // Runs for success, failure and a null response alike; afterwards the list is gone, so
            // one listener serves one request.
            mlistOfLocationsToSend.clear();
            mlistOfLocationsToSend = null;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Only logs, with no delete, so the locations stay stored.
            Log.d(TAG, String.valueOf(error.getMessage()));
        }

        @Override
        public void onFinish(FinishResponse response) {
            // Forwards the finish event only when a finish listener was given to the constructor.
            if(finishListener != null) finishListener.onFinish(response);

        }

        @Override
        public Class<String> getDataType() {
            return String.class;
        }


    }

}
