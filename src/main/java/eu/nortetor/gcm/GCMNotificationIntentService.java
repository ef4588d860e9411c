/*
 * Receives push intents from Google Cloud Messaging, reads the "m" extra as a JSON array of
 * messages and acts on each message's command. A SYNC_POI command starts a quiet POI upgrade.
 * DISPLAY_MSG shows a notification, and SYNC_DATA goes through syncData, but only for the current
 * user and a positive type. syncData drops repeats of a recently seen type-plus-payload string,
 * which is kept in a shared Constants list and cleared 20 seconds later. It then sends a sync
 * broadcast, deletes a vehicle or order locally and announces it by local broadcast, or asks for
 * an order update. Failures are logged to Crashlytics and TransLogger and are not rethrown.
 */
package eu.nortetor.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Order;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.poi.POIUtility;
import eu.nortetor.profile.vehicles.VehicleTools;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.SynchService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {
	/**
	 * Keys read from each JSON message object; all four are read with getString, so a missing key
	 * throws JSONException and stops processing of the rest of the array.
	 */
	public static final String MSG_TEXT_KEY = "message";
	public static final String MSG_ID_USER_KEY = "idUser";
	public static final String MSG_COMMAND_KEY = "command";
	public static final String MSG_TYPE_KEY = "type";

	public static final String MSG_COMMAND_SYNC_POI = "SYNC_POI";
	public static final String MSG_COMMAND_SYNC_DATA = "SYNC_DATA";
	public static final String MSG_COMMAND_DISPLAY_MSG = "DISPLAY_MSG";



	private NotificationManager mNotificationManager;
	/**
	 * Created when the service is constructed, so its delayed runnables run on the looper of that
	 * thread rather than on the IntentService worker thread.
	 */
	private Handler mHandlerToClearMessages = new Handler();

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	Intent mIntent = null;

	@Override
	protected void onHandleIntent(Intent intent) {


		if (intent != null) {


			Bundle extras = intent.getExtras();
			mIntent = intent;

			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			
			Constants constants = Constants.getInstance();
			
			
			// With no logged-in user this is 0, and user-targeted messages then act only if their
			// idUser is also 0.
			int idCurrentUser = constants.getCurrnetUser() != null ? constants.getCurrnetUser().getTransUser().getIdTransUser() : 0;

			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			// get application context
			Context context = this.getApplicationContext();

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				// Only regular GCM messages are handled.
				if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
				{
					TransLogger.getLogger().i("Received: " + extras.toString());

					if(extras.containsKey("m"))
					{
						// The payload is a JSON array of message objects; getString also returns
						// numeric values as text, which is why idUser and type are parsed with
						// Integer.parseInt.
						String gcmMsgStr = extras.get("m").toString();

						JSONArray jsonMessagesArray;

						try
						{
							jsonMessagesArray = new JSONArray(gcmMsgStr);

							if(jsonMessagesArray != null)
							{
								int msgCount = jsonMessagesArray.length();

								//prcitaj sve msg u array objektu
								for(int index = 0; index < msgCount; index++)
								{
									//get json oblak sa porukom
									JSONObject jsonMsg = jsonMessagesArray.getJSONObject(index);

									if(jsonMsg != null)
									{
										// A non-numeric idUser or type throws
										// NumberFormatException, which the generic catch logs,
										// skipping the remaining messages.
										int msgIdUser = Integer.parseInt(jsonMsg.getString(MSG_ID_USER_KEY).toString());
										String msgMessage = jsonMsg.getString(MSG_TEXT_KEY).toString() ;
										String msgCommand = jsonMsg.getString(MSG_COMMAND_KEY).toString();
										int msgType = Integer.parseInt(jsonMsg.getString(MSG_TYPE_KEY).toString()) ;

										if(msgCommand != null)
										{
											// SYNC_POI needs no user or type match, and the return
											// leaves onHandleIntent, so messages after it in the
											// same array are never handled.
											if(msgCommand.equals(MSG_COMMAND_SYNC_POI)){
												POIUtility.upgradeBuilder(this).quietUpgrade();
												return;
											}
											else if(!msgCommand.equals(""))
											{
												// Other non-empty commands act only when the type is
												// positive and addressed to the current user;
												// unknown commands are ignored.
												if(msgType > 0 && idCurrentUser == msgIdUser)
												{
													if (msgCommand.equals(MSG_COMMAND_DISPLAY_MSG)) {
														sendNotification(msgMessage, context, null);
													}
													else if (msgCommand.equals(MSG_COMMAND_SYNC_DATA)) {
														// The numeric type selects the SynchType, and the
														// message text is the payload, for example an order
														// or vehicle id for delete and order-list types.
														syncData(SynchService.SynchType.GetValue(msgType), msgMessage);
													}
												}
											}

										}
									}
								}						
							}
						} 			
						catch (JSONException e) 
						{
							Crashlytics.logException(e);
							TransLogger.getLogger().e(e);
						}
						catch(Exception e)
						{
							Crashlytics.logException(e);
							TransLogger.getLogger().e(e);
						}
					}
				}
			}
		}
	}


	private void syncData(SynchService.SynchType value, String command)
	{
		if(value != null)
		{
			// Duplicate key joins the type name and the payload, e.g. ORDER_DELETE with "42" gives
			// "ORDER_DELETE42".
			String msgToAdd = value.toString() + command;
			
			// ignore messages already handled recently
			if(Constants.getLastGCMMessages().contains(msgToAdd)) return;

			Log.e("Td2_gcm_intent", "syncData:"+value);
			
			
			// Recorded before dispatch, so an identical message arriving while this one is still
			// listed is dropped by the check above.
			Constants.addGCMMessages(msgToAdd);
			Context context = this.getApplicationContext();

			// Types not listed here do nothing, but they are still recorded and still schedule a
			// clear.
			switch(value)
			{
				case IMMEDIATE:
					startSynchService(context, value);
				break;
				case NORMAL:
					startSynchService(context, value);
				break;
				case CUSTOM:
					startSynchService(context, value);
				break;
				
				
				case USER_DATA:
					startSynchService(context, value);
				break;
				case OFFICE_VEHICLES:
					startSynchService(context, value);
				break;
				
				
				case DICTIONARIES:
					startSynchService(context, value);
				break;
				case DICTIONARY_ADRS:
					startSynchService(context, value);
				break;
				case DICTIONARY_LOAD_TYPES:
					startSynchService(context, value);
				break;
				case DICTIONARY_PACKAGE:
					startSynchService(context, value);
				break;
				case DICTIONARY_REQUIREMENTS:
					startSynchService(context, value);
				break;
				case DICTIONARY_VEHICLE_BODIES:
					startSynchService(context, value);
				break;
				
				
				case INTENT_FREAGMENT_CHANGE:
					startSynchService(context, value);
				break;	
				case ORDER_CONFIRMATION:
					startSynchService(context, value);
				break;
				case ORDER_DELETE:
					handleOrderDeleteMSG(context, command);
				break;
				case ORDER_LIST:
					startOrderUpdateSynchService(context, command);
				break;
	
				case TASK_EVENT:
					startSynchService(context, value);
				break;
				
				case VEHICLE_UPDATE:
					startSynchService(context, value);
				break;
				case VEHICLE_DELETE:
					handleVehicleDeleteMSG(context, command);
				break;
			}


			// Each call schedules a clear of the whole list, so a timer from an earlier message
			// can remove entries added later before their own 20 seconds pass.
			mHandlerToClearMessages.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Constants.clearLastGCMMessages();
					} catch (Exception e) {
						TransLogger.getLogger().e(e);
					}
				}
			}, 20000); // 20 secs

		}
	}

	private void handleVehicleDeleteMSG(Context context, String command) {

		try
		{
			// The payload must be a vehicle id; whether it was selected is read before
			// deleteVehicle so the broadcast can report it.
			int idVehicle = Integer.parseInt(command);//command = id vozila

			//get vehicle for current office, not system wise
			Boolean wsSelected = VehicleTools.isVehicleSelectedByCurrentUser(idVehicle);

			VehicleTools.deleteVehicle(idVehicle);

			Bundle data = new Bundle();
			data.putInt("idVehicle", idVehicle);
			data.putBoolean("vehicleWasSelected", wsSelected);

			sendLocalBroadcast(context,SynchService.SynchType.VEHICLE_DELETE, data);
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			TransLogger.getLogger().e(e);
		}
	}

	private void handleOrderDeleteMSG(Context context, String command)
	{
		try
		{
			int idOrder = Integer.parseInt(command);//command = id naloga

			// Nothing is deleted or broadcast if the order is not in the database; sub tables are
			// cleared before the order row itself.
			Order orderToDelete = DatabaseManager.getInstance().getDBOrder().getOrder(idOrder);
			if(orderToDelete != null)
			{
				DatabaseManager.getInstance().getDBOrder().clearOrderSubTables(orderToDelete);
				DatabaseManager.getInstance().getDBOrder().deleteFromDB(orderToDelete);


				Bundle data = new Bundle();
				data.putInt("idOrder", idOrder);

				sendLocalBroadcast(context,SynchService.SynchType.ORDER_DELETE, data);
			}

		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			TransLogger.getLogger().e(e);
		}
	}

	private void startOrderUpdateSynchService(Context context, String command)
	{
		try
		{
			// A payload that is not an integer throws at parseInt, so no broadcast is sent and the
			// error is only logged.
			SynchIntentBuilder i = Constants.getIntentBuilder(context).setAction("eu.nortetor.synch.SynchReceiver");
			i.getIntent().putExtra("gcm", 1);
			i.getIntent().putExtra("idOrder", Integer.parseInt(command));

			i.setType(SynchService.SynchType.ORDER_UPDATE);

			i.sendBroadcast();

		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
			TransLogger.getLogger().e(e);
		}
	}

	private void startSynchService(Context context, SynchService.SynchType synchType)
	{
		SynchIntentBuilder i = Constants.getIntentBuilder(context).setAction("eu.nortetor.synch.SynchReceiver");
		// The gcm extra of 1 marks the request as coming from a push message, as in
		// startOrderUpdateSynchService.
		i.getIntent().putExtra("gcm", 1);

		i.setType(synchType);


		i.sendBroadcast();
	}
	

	private void sendLocalBroadcast(Context context, SynchService.SynchType method, Bundle data) 
	{
		
		Intent intent = new Intent("eu.nortetor.synch.SynchResponseReceiver");
		// The enum travels as a Serializable extra; receivers identify the event by "method" and
		// read idOrder, idVehicle or vehicleWasSelected from the merged data bundle.
		intent.putExtra("method", method);
		
		if(data != null)
		{
			intent.putExtras(data);

		}
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	

	private void sendNotification(String msg, Context context, Intent resultIntent) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The notification opens the main screen, using request code 4.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 4, new Intent(context, TransMainActivity.class), 0);

		// Title comes from resources and the text is the message body; tapping opens
		// TransMainActivity through the pending intent built above.
		Notification.Builder mBuilder = new Notification.Builder(context)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(context.getString(R.string.notificationMessageTitle))
				.setContentText(msg);

		mBuilder.setContentIntent(resultPendingIntent);


		// Builds the notification and issues it; the fixed ID lets it be updated.
		mNotificationManager.notify(1654984, mBuilder.build());


		TransLogger.getLogger().d("Notification sent successfully.");
	}
}
