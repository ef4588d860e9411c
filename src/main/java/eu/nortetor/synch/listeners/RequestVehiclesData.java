/*
 * Sends a vehicle record to the server and copies the server-assigned id back onto the local row.
 * The constructor registers this object as its own dependent-data handler. After a successful
 * response, a later INSERT record passed to onDependentData therefore uploads a picture with the
 * new server vehicle id. On the duplicate-vehicle error code, onError drops the synch record,
 * copies the existing server id and deletes duplicate local vehicles. Both paths use
 * updateVehicleData, which also broadcasts VEHICLE_UPDATE.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.UpdateBuilder;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransRequest;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.synch.IDependentData;
import eu.nortetor.synch.SynchService;

import java.sql.SQLException;
import java.util.Date;

@SuppressWarnings("rawtypes")
public class RequestVehiclesData extends RequestDataAbstract<Vehicle, TransRequest<Vehicle>> implements IDependentData {

	/**
	 * Set only in onSuccess. Until then it is null and onDependentData uploads nothing.
	 */
	Vehicle mVehicle;
	
	public RequestVehiclesData(Context context, DataSynch data) {
		super(context, data);
		setDependentEvent(this);
	}
	
	@Override
	protected void onError(ResponseObject<Vehicle> object) {
		super.onError(object);
		
		// 105: the vehicle already exists on the server
		if(object.getCode() == ResponseCodes.DUPLICATED_VEHICLE) {
			try {
				DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().deleteById(dataSynch.getId());
				// The existing vehicle is read as the first data item. Any exception here, such as
				// empty data, is logged and swallowed, and the synch record may already have been
				// deleted.
				Vehicle v = object.getData().get(0);
				v.setIdVehicleLocal(dataSynch.getRowId());
				
				// Only a positive server id is copied; for example 0 leaves the local row
				// unchanged. Duplicates are still deleted afterwards.
				if(v.getIdVehicle() > 0) {
					updateVehicleData(v);
				}
				
				Log.d("Duplicated Vehicle deleted", String.valueOf(DatabaseManager.getInstance().getDBVehicles().deleteDuplicated(v)));
			} catch(Exception ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
			}	
		}
	}

	/**
	 * Sets idVehicle on every row whose idVehicleLocal matches, then broadcasts the local and
	 * server ids. It uses the same action string that EmptyTaskListFragment's receiver filters on.
	 */
	private void updateVehicleData(Vehicle v) throws SQLException {
		UpdateBuilder<Vehicle, Integer> builder = DatabaseManager.getInstance().getDBNorteTorHelper().getVehicleDao().updateBuilder();
		builder.updateColumnValue("idVehicle", v.getIdVehicle());
		builder.where().eq("idVehicleLocal", v.getIdVehicleLocal());
		builder.update();
		
		Intent localIntent = new Intent("eu.nortetor.synch.SynchResponseReceiver")
			.putExtra("method", SynchService.SynchType.VEHICLE_UPDATE)
			.putExtra("idVehicleLocal", v.getIdVehicleLocal())
			.putExtra("idVehicle", v.getIdVehicle());
		
		LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext()).sendBroadcast(localIntent);
	}
	
	@Override
	protected void onSuccess(ResponseObject<Vehicle> object) throws SQLException {

		if (object.getData() != null && object.getData().size() > 0) {
			mVehicle = object.getData().get(0);
			// The response carries no local id, so the synch record's row id links it back to the
			// local vehicle.
			mVehicle.setIdVehicleLocal(dataSynch.getRowId());
			
			// Zaktualizuj lokale id
			updateVehicleData(mVehicle);
		}

		Log.d("RequestVehiclesData", "onSuccess");
		
		Account currentAccount = AuthConstants.getCurrentAccount(AccountManager.get(this.context));
		if( currentAccount != null) {
			
			DatabaseManager.getInstance().getStatsEventsDB().createOrUpdate(new StatsEvents("TransTask", currentAccount.name, "Request Vehicle Data", "User Action", new Date()));
		}
	}

	@Override
	protected RequestBuilder<Vehicle, TransRequest<Vehicle>> prepareRequest() {
		
		RequestBuilder.DefaultRequestBuilder<Vehicle> request = RestHelper.restBuilder();
		
		request.setDataType(Vehicle.class);
		
		return request;
	}

	@Override
	public void onDependentData(DataSynch dataSynch) {
		// Only INSERT records are handled, and only after a successful send has set mVehicle.
		if(dataSynch.getType() == DataSynch.Type.INSERT && mVehicle != null) {
			RequestVehiclePicture sendPictures = new RequestVehiclePicture(context, dataSynch, mVehicle.getIdVehicle());	    	
	    	sendPictures.execute();
		}
	}

}
