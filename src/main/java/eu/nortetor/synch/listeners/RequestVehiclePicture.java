/*
 * Uploads a locally stored vehicle picture as a file request, using the server-side vehicle id.
 * The constructor parses the picture from the synch record's JSON, and the second constructor
 * supplies a known server vehicle id. prepareRequest builds the file request and adds the vehicle
 * id, picture id and name. If it cannot find a server vehicle id, it deletes the picture row and
 * its synch record and returns null. onSuccess writes the returned mongoId onto the local Picture
 * row and records a stats event.
 */
package eu.nortetor.synch.listeners;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import eu.fensatia.AuthConstants;
import eu.jalrefen.rest.FileRequest;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.StatsEvents;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.library.model.VehiclePicture;
import eu.nortetor.server.Constants;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

public class RequestVehiclePicture extends RequestDataAbstract<VehiclePicture, FileRequest<VehiclePicture>> {

	/**
	 * Parsed from the synch record's JSON in the constructor; prepareRequest and onSuccess both
	 * read its ids and file path.
	 */
	VehiclePicture mPicture;

	public RequestVehiclePicture(Context context, DataSynch data) {
		super(context, data);
		mPicture = Constants.gsonSerializer().fromJson(data.getData(), VehiclePicture.class);
	}
	
	/**
	 * Used when the caller already knows the server vehicle id, so prepareRequest skips the local
	 * vehicle lookup.
	 */
	public RequestVehiclePicture(Context context, DataSynch data, Integer idVehicle) {
		this(context, data);
		mPicture.setIdVehicle(idVehicle);
	}

	@Override
	protected RequestBuilder<VehiclePicture, FileRequest<VehiclePicture>> prepareRequest() {

		RequestBuilder.FileRequestBuilder<VehiclePicture> builder = new RequestBuilder.FileRequestBuilder<VehiclePicture>();
		File file = new File(mPicture.getPath());

		builder.setFile(file);

		// Sprawdz czy uzytkownik nie usunal pojazdu z ktorym powiazane mialo
		// byc opis
		Integer idVehicle = mPicture.getIdVehicle();
		
		// Only when no server id is known: the local vehicle is looked up by its local id to find
		// the id the server assigned.
		if(idVehicle == null) {
			try {
				Vehicle vehicle = DatabaseManager.getInstance()
						.getDBNorteTorHelper().getVehicleDao()
						.queryForId(mPicture.getIdVehicleLocal());
				
				if(vehicle != null)
					idVehicle = vehicle.getIdVehicle();
				
				// A missing local vehicle and one not yet given a server id are handled alike. The
				// picture and its synch record are removed, and no builder is returned.
				if (vehicle == null || idVehicle == null) {
					// Usun obrazek
					DatabaseManager.getInstance().getDBNorteTorHelper()
							.getPictureDao().deleteById(mPicture.getIdPicture());
					// Usun event synchronizacji
					DatabaseManager.getInstance().getDBNorteTorHelper()
							.getDataSynchDao().deleteById(dataSynch.getId());
					
					return null;
				}
			} catch (SQLException e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				
				// On a database error nothing is deleted, so the synch record stays in place.
				return null;
			}
		}
		

		// This is the server vehicle id, from either the constructor or the local lookup.
		builder.addParam("idVehicle", idVehicle);
		builder.addParam("idPicture", mPicture.getIdPicture());
		builder.addParam("name", mPicture.getName());

		builder.setDataType(VehiclePicture.class);
		builder.setGson(Constants.gsonSerializer());

		return builder;
	}

	@Override
	protected void onError(ResponseObject<VehiclePicture> object) {
		super.onError(object);
		
		Log.d("eu.nortetor.synch.listeners.ListenerDataAbstract",
				"Error adding vehicle picture");
	}
	
	@Override
	protected void onSuccess(ResponseObject<VehiclePicture> object) throws SQLException {
		
		// Only the first returned item is used. The row is matched by the sent picture's
		// idPicture, not by any id in the response.
		if(object.getData().size() > 0) {
			VehiclePicture picture = object.getData().get(0);
			
			UpdateBuilder<Picture, Integer> updateBuilder = DatabaseManager.getInstance().getDBNorteTorHelper().getPictureDao().updateBuilder();
			updateBuilder.updateColumnValue("mongoId", picture.getMongoId());
			Where<Picture, Integer> where = updateBuilder.where();
			where.eq("idPicture", mPicture.getIdPicture());
			updateBuilder.update();
		}
		
		Account currentAccount = AuthConstants
				.getCurrentAccount(AccountManager.get(context));
		// The stats event is written only when an account is signed in.
		if (currentAccount != null) {
			DatabaseManager
					.getInstance()
					.getStatsEventsDB()
					.createOrUpdate(
							new StatsEvents("TransTask",
									currentAccount.name,
									"Request Vehicle Picture", "User Action",
									new Date()));
		}
	}
}
