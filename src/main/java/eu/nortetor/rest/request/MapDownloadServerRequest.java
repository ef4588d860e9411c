/*
 * Queues a GET for the list of downloadable maps on the environment's map domain and returns the
 * queued request, tagged with MAP_LIST_REQUEST_ID.
 */
package eu.nortetor.rest.request;

import com.android.volley.Request;
import com.google.gson.Gson;

import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.server.RuntimeEnviroments;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class MapDownloadServerRequest extends ServerRequestAbstract {
	public static final String MAP_LIST_REQUEST_ID = "eu.nortetor.rest.mapdownloadlistrequest";
	
	public TransRequest<eu.nortetor.db.model.Map> sendMapDownloadListRequest(Map<String,String> params, TransBaseRequest.TransListener<eu.nortetor.db.model.Map> listener) {
		
		// version parameter: start of the current UTC day
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Zeroing every field below the day keeps v the same for all calls within one UTC day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);		
		
		// v is the day start in seconds, from milliseconds divided by 1000, appended after the map
		// domain's index.php path.
		String uri = "http://" + RuntimeEnviroments.getInstance().getEnviroment().getMapDomain().domain+"/index.php?v="+cal.getTimeInMillis()/1000+"&auth=YOUR_CLIENT_ID";
		String data = null;
		// Without params the GET carries no body.
		if (params != null) {
			data = new Gson().toJson(params);
		}
		TransRequest<eu.nortetor.db.model.Map> request = new TransRequest<eu.nortetor.db.model.Map>(Request.Method.GET, uri, data, listener);
		request.setTag(MAP_LIST_REQUEST_ID);
		RestRequest.getInstance().addRequest(request);
		
		return request;				
	}
}
