/*
 * Builds REST requests for vehicle data and merges a fetched office vehicle list into the local
 * database. A successful response given to OfficeVehiclesListener.onResponse starts a thread whose
 * run loads the office's stored vehicles and then executes call inside one transaction. call tags
 * each received vehicle with the current user's office, matches it by vehicle id against the
 * stored list to update or insert rows and pictures, saves the response timestamp and broadcasts
 * an office-vehicles synch result. call depends on run having filled allVehicles first.
 */
package eu.nortetor.rest.request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.misc.TransactionManager;

import eu.jalrefen.rest.FinishResponse;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransBaseRequest;
import eu.jalrefen.rest.TransImageRequest;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.TransUtility;
import eu.nortetor.profile.vehicles.VehicleTools;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class VehiclesServerRequest extends ServerRequestAbstract {
    
    public static class OfficeVehiclesListener implements TransBaseRequest.TransListener<Vehicle>, Runnable, Callable<Void> {

        /**
         * Stored vehicles of the current office, loaded by run and searched by synchronizeData;
         * null until run reaches the query.
         */
        private List<Vehicle> allVehicles;
        /**
         * Last response passed to onResponse, kept even when unsuccessful; call reads its data and
         * timestamp.
         */
        private ResponseObject<Vehicle> response;
        private TransBaseRequest.FinishListener finishListener;
        private Context mContext;
        
        public OfficeVehiclesListener(Context context) {
        	this.mContext = context;
        }
        
        @Override
        public void onErrorResponse(VolleyError error) {
            
        }

        @Override
        public Class<Vehicle> getDataType() {
            return Vehicle.class;
        }

        @Override
        public void onResponse(ResponseObject<Vehicle> response) {
            this.response = response;
            // Only a success code starts the merge. A success with null data still starts the
            // thread, which then just saves the timestamp and broadcasts.
            if (response != null && response.getCode() == ResponseCodes.RESULT_SUCCESS) {
            	if (response.getData() == null) {
            		Log.d("VehicleDialog", "onResponse: response.getData() = null");
            	}
                // Passes this as the Runnable, so run does the database work on a new thread
                // rather than the calling one.
                Thread t = new Thread(this);
                t.start();
            }
        }

        @Override
        public Void call() throws Exception {
        	if (Constants.getInstance().getCurrnetUser() != null) {
        		// The office comes from the current user, so every received vehicle is stored
        		// under that office whatever the response carried.
        		Office office = Constants.getInstance().getCurrnetUser().getTransUser().getOffice();
        		
        		if (response.getData() != null) {
        			for (Vehicle vehicle : response.getData()) {
        				vehicle.setOffice(office);
        				synchronizeData(vehicle);
        			}
        		}
        		
        		// Reached only after every vehicle write in this transaction succeeded, since an
        		// SQLException from synchronizeData leaves call early.
        		if (response.getTimestamp() != null) {
        			TransUtility.setVehiclesSynchronizationTime(mContext, response.getTimestamp());
        		}
        		
        		// Tells receivers of this action that the office vehicles synch finished; the
        		// context comes from RestRequest, not mContext.
        		Intent i = new Intent("eu.nortetor.synch.SynchResponseReceiver");
				i.putExtra("method", SynchService.SynchType.OFFICE_VEHICLES);
				
		    	LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext()).sendBroadcast(i);
        	}
        	
            return null;
        }

        // Loads the office's stored vehicles, then runs call() inside a single database transaction.
        @Override
        public void run() {
            try {
            	if (Constants.getInstance().getCurrnetUser() != null) {
            		TransUser transUser = Constants.getInstance().getCurrnetUser().getTransUser();
            		if (transUser != null && transUser.getOffice() != null) {
            			allVehicles = DatabaseManager.getInstance().getDBVehicles().getOfficeVehicles(transUser.getOffice());
                    
            			TransactionManager.callInTransaction(DatabaseManager.getInstance().getDBNorteTorHelper().getConnectionSource(), this);
            		}
            	}
            } catch (SQLException e) {
            	Crashlytics.logException(e);
                e.printStackTrace();
            }
        }


		/**
		 * Copies the stored local id onto a matching received vehicle so the update hits the
		 * existing row. For example, received id 7 matching a stored vehicle with local id 3
		 * updates row 3. The picture is created if the stored vehicle had none, otherwise updated
		 * under the stored picture id.
		 */
		private void synchronizeData(Vehicle vehicle) throws SQLException {
			if (vehicle != null) {
				Picture picture = vehicle.getPicture();
				if (picture != null) {
					// Set before either create or update, so stored pictures are named by their
					// mongo id.
					picture.setName(picture.getMongoId());
				}
				boolean matchFound = false;
				for (Vehicle vehicleDb : allVehicles) {
					// Stored vehicles with a null id are skipped, and the first match ends the
					// loop.
					if (vehicleDb != null && vehicleDb.getIdVehicle() != null && vehicleDb.getIdVehicle().equals(vehicle.getIdVehicle())) {
						if (vehicleDb.getPicture() == null) {
							if (picture != null) {
								vehicle.setPicture(picture);
		                		DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(picture);
							}
						} else {
							if (picture != null) {
								picture.setIdPicture(vehicleDb.getPicture().getIdPicture());
		                		DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().update(picture);
							}
						}
	                    vehicle.setIdVehicleLocal(vehicleDb.getIdVehicleLocal());
	                    DatabaseManager.getInstance().getDBNorteTorHelper().getVehicleDao().update(vehicle);
	                    matchFound = true;
	                    break;
					}
				}
		        // No stored vehicle had the same id, so the vehicle and its picture are inserted
		        // as new.
		        if (!matchFound) {
		        	vehicle.setPicture(picture);
                    DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().create(picture);
		        	DatabaseManager.getInstance().getDBVehicles().createOrUpdate(vehicle);
		        }
		        // Runs for matched and new vehicles alike, so the current user's driven vehicle
		        // points at the object just written.
		        checkAndUpdateCurrentUserVehicle(vehicle);
			}
		}
		
		private void checkAndUpdateCurrentUserVehicle(Vehicle vehicle) {
			if (Constants.getInstance().getCurrnetUser() != null) {
				int vehicleID = vehicle.getIdVehicle();
				// Only when the current user has this vehicle id selected is the in-memory driven
				// vehicle replaced with the received one.
				if (VehicleTools.isVehicleSelectedByCurrentUser(vehicleID)) {
					Constants.getInstance().getCurrnetUser().setDrivenVehicle(vehicle);
				}
			}
		}

		@Override
		public void onFinish(FinishResponse response) {
			// Forwards the finish event only when a finishListener is set; otherwise it is
			// dropped.
			if (finishListener != null) {
				finishListener.onFinish(response);
			}
		}
        
    }
    
    /**
     * Builds a GET for vehicle body types in the given language and queues it right away, so the
     * returned request is already in flight.
     */
    public <T> TransRequest<T> getVehiclesBodyTypesRequest(String language, TransBaseRequest.TransListener<T> listener) {
        RequestBuilder.DefaultRequestBuilder<T> builder = RestHelper.<T>restBuilder();
        builder.setListener(listener);
        builder.setMethod(Method.GET);

        String url = prepareUrl("/drive/vehicles/bodies/lang/" + language);

        builder.setUrl(url);

        TransRequest<T> request = builder.getRequest();
        RestRequest.getInstance().addRequest(request);
        
        return request;
    }
    
    /**
     * Unlike the body-types request, this only configures the builder with URL, headers and
     * timeout; the caller must add a listener, build and queue it.
     */
    public RequestBuilder.DefaultRequestBuilder<Vehicle> getOfficeVehicles(Office currentOffice, TransBaseRequest.RequestHeaders headers) {
        RequestBuilder.DefaultRequestBuilder<Vehicle> builder = RestHelper.<Vehicle>restBuilder();
        String url = prepareUrl("/drive/vehicles/idOffice/" + String.valueOf(currentOffice.getIdOffice()));
        builder.setUrl(url);
        builder.setMethod(Method.GET);
        builder.setRequestHeaders(headers);
        builder.setTimeout(150000);
        
        return builder;
    }
    
    /**
     * Same URL and timeout as getOfficeVehicles but takes a raw office id and a listener instead
     * of headers; nothing is queued here.
     */
    public <T> RequestBuilder.DefaultRequestBuilder<T> getOfficeVehiclesRequest(int idOffice, TransBaseRequest.TransListener<T> listener) {
    	RequestBuilder.DefaultRequestBuilder<T> builder = RestHelper.<T>restBuilder();
        builder.setListener(listener);

        builder.setMethod(Method.GET);
        String url = prepareUrl("/drive/vehicles/idOffice/" + String.valueOf(idOffice));
        
        builder.setUrl(url);
        builder.setTimeout(150000);
        
        return builder;
    }
    
    
    
    /**
     * headers is dereferenced to build the header map, so it must be non-null. Size limits and
     * config pass straight to TransImageRequest, and the request is queued before it is returned.
     */
    public ImageRequest getImageRequest(String url, Response.Listener<Bitmap> listener, final TransBaseRequest.RequestHeaders headers, int maxWidth, int maxHeight, Bitmap.Config config, Response.ErrorListener errorListener) {
        TransImageRequest request = new TransImageRequest(url, listener, maxWidth, maxHeight, config, errorListener, "YOUR_IMAGE_API_KEY");
        request.setHeaders(headers.prepareHeaders());
        RestRequest.getInstance().addRequest(request);
        
        return request;
    }
    

}
