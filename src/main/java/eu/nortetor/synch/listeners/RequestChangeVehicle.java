/*
 * Sync command that sends a queued vehicle change to a fixed profile-vehicle URL and records the
 * outcome. The base class runs the request and calls onSuccess or onError, and both paths delete
 * the queue row, so a change is sent once whatever the result. On success with data, it broadcasts
 * the changed vehicle id locally to the sync response receiver. requestSuccess exposes the last
 * outcome to the sync service.
 */
package eu.nortetor.synch.listeners;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseObject;
import eu.jalrefen.rest.RestRequest;
import eu.jalrefen.rest.TransRequest;
import eu.jalrefen.server.RuntimeEnviroments;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.profile.vehicles.VehicleChangeObject;
import eu.nortetor.rest.RestHelper;
import eu.nortetor.synch.ISyncRequest;
import eu.nortetor.synch.SynchService;

import java.sql.SQLException;

public class RequestChangeVehicle extends RequestDataAbstract<VehicleChangeObject, TransRequest<VehicleChangeObject>> implements ISyncRequest {
  /**
   * Stays false until onSuccess has deleted the row; onError and a failed delete set it back to
   * false.
   */
  private boolean mRequestSuccess = false;

  public RequestChangeVehicle(Context context, DataSynch dataSynch) {
    super(context, dataSynch);
  }

  @Override
  public SynchService.SynchType getSyncType() {
    return SynchService.SynchType.VEHICLE_CHANGE;
  }

  @Override
  public Bundle syncData() {
    // This command hands no extra data back to the sync service.
    return null;
  }

  @Override
  public boolean requestSuccess() {
    return mRequestSuccess;
  }

  @Override
  protected RequestBuilder<VehicleChangeObject, TransRequest<VehicleChangeObject>> prepareRequest() {
    RequestBuilder.DefaultRequestBuilder<VehicleChangeObject> builder = RestHelper.restBuilder();
    builder.setDataType(VehicleChangeObject.class);
    return builder;
  }

  @Override
  protected void onSuccess(ResponseObject<VehicleChangeObject> response) throws SQLException {
    try {
      // The row is deleted by id here and again by the base class in the same transaction. The
      // SQLException is caught rather than rethrown, so it does not roll back that transaction and
      // only clears the success flag.
      DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().deleteById(dataSynch.getId());
      mRequestSuccess = true;

      // The broadcast goes out only when the server returned at least one item, and it carries the
      // id of the first item. It is sent through the REST singleton's context, not this command's
      // context.
      if (response.getData() != null && response.getData().size() > 0) {
        Intent intent = new Intent("eu.nortetor.synch.SynchResponseReceiver");
        intent.putExtra("method", SynchService.SynchType.VEHICLE_CHANGE);
        intent.putExtra("idVehicle", response.getData().get(0).getIdVehicle());
        LocalBroadcastManager.getInstance(RestRequest.getInstance().getContext()).sendBroadcast(intent);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      mRequestSuccess = false;
    }
  }

  @Override
  protected String requestUrl(DataSynch dataSynch) {
    // Overrides the table-based URL, so this request never gets the base class's transid suffix.
    return String.format("%s/drive/profile/vehicle", RuntimeEnviroments.getInstance().getEnviroment().getPhpDomain().getUrlString());
  }

  @Override
  protected void onError(ResponseObject<VehicleChangeObject> response) {
    mRequestSuccess = false;
    try {
      DatabaseManager.getInstance().getDBNorteTorHelper().getDataSynchDao().deleteById(dataSynch.getId());
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
