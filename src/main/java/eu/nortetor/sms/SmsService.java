/*
 * Runs queued SMS work on the IntentService worker thread, one intent at a time. A TransSms under
 * INTENT_SMS_MESSAGE is either sent through SmsManager (direction OUT) or, for IN, decoded and
 * dispatched by its first character. Incoming text is cut at the filler marker, Base64-decoded,
 * checked and parsed by an SmsPairsConverter. Order messages are merged into the local database
 * through DatabaseManager, while location requests raise a notification, store the requester in
 * shared preferences and announce it with a local broadcast. Failures during handling are logged
 * and reported to Crashlytics, not rethrown.
 */
package eu.nortetor.sms;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.UserProfileDataParser;
import eu.dorrario.Log.TransLogger;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Office;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.notifications.INotificationAlert;
import eu.nortetor.notifications.NotificationUtility;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.converters.ISmsConverter;
import eu.nortetor.sms.converters.SmsPairsConverter;

import java.util.ArrayList;
import java.util.List;

/**
 * Service for sending and handling SMS messages
 */
public class SmsService extends IntentService{

    /**
     * Extra key under which callers must put the parcelable TransSms for onHandleIntent to find
     * it.
     */
    public static final String INTENT_SMS_MESSAGE = "INTENT_SMS_MESSAGE";
    /**
     * Boolean set to true in the "Td2" preferences when a location request with a requester
     * arrives; stored together with the requester under BROADCAST_DISPATCHER_PARAM.
     */
    public static final String SHARED_PREFERENCES_LOCATION_REQUEST_PARAM = "locationRequest";
    /**
     * Action of the local broadcast sent after a location request; receivers must register for
     * this exact string.
     */
    public static final String BROADCAST_FILTER = "eu.norteTor.sms.SmsService";
    /**
     * Extra holding the indicator character of the message that triggered the broadcast.
     */
    public static final String BROADCAST_INDICATOR_PARAM = "indicator";
    /**
     * Serves both as the broadcast extra and as the preference key for the requester name taken
     * from the location request.
     */
    public static final String BROADCAST_DISPATCHER_PARAM = "dispatcher";

    private static final String SMS_FORMAT_EXCEPTION = "Sms message is not an order or there is no user to execute";

    /**
     * First character of a decoded incoming message; handleSmsMessage strips it and picks the
     * parsing branch from it, and any other character is ignored.
     */
    public static final class TransSmsIndicators {
        public static final char ORDER_SMS = '0';
        public static final char LOCATION_REQUEST = '1';
    }

    @SuppressWarnings("serial")
    public static class UnknownSmsFormatException extends Exception {
        public UnknownSmsFormatException(){
            super(SMS_FORMAT_EXCEPTION);
        }
    }


    public SmsService() {
        super(SmsService.class.getName());
    }

    /**
     * Everything from this marker on is discarded before Base64 decoding, e.g. for "XYZnillabc"
     * only "XYZ" is decoded.
     */
    private static final String FILLER_SEQUENCE="nill";



    /**
     * Intents without extras or without a TransSms are ignored. Exceptions from sending or
     * parsing, including UnknownSmsFormatException, NumberFormatException from the converter and
     * Base64 errors, all end in the catch below, so nothing propagates out of the service.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            TransSms sms = extras.getParcelable(SmsService.INTENT_SMS_MESSAGE);
            try {
                if (sms != null) {

                    // A TransSms with a null direction reaches the final else and is reported as
                    // an unknown-direction error.
                    if (sms.direction == SMSDirection.OUT) {
                        //send the sms
                        SendSMS(sms);
                    } else if (sms.direction == SMSDirection.IN) {
                        //handling 'in' - parse the sms
                        handleSmsMessage(sms.message);
                    } else throw new Exception("SMS DIRECTION UNKNOWN");
                }

            } catch (Exception e) {
                //error handling
                TransLogger.getLogger().e(e);
                Crashlytics.logException(e);
            }
        }
    }


    /**
     * A new converter per message; SmsPairsConverter keeps no instance fields, so nothing carries
     * over between messages.
     */
    private ISmsConverter getConverter(){
        return new SmsPairsConverter();

    }


    private void handleSmsMessage(String message) throws Exception {


        // everything from the filler sequence on is ignored
        int fillerPosition =  message.indexOf(FILLER_SEQUENCE);
        String base64EncodedMsg = "";
        if(fillerPosition != -1){
            try {
                base64EncodedMsg = message.substring(0, fillerPosition);
            }catch (IndexOutOfBoundsException e){
                TransLogger.getLogger().e(e);
            }
        }else{
            base64EncodedMsg = message;
        }
        //decode from BASE64
        message = new String(Base64.decode(base64EncodedMsg, Base64.DEFAULT));
        TransLogger.getLogger().e("SMS content: "+message);
        // An empty decoded text is dropped silently; the check also keeps isValid, which removes
        // the first character, away from an empty string.
        if(message.length() > 0) {
            ISmsConverter converter = getConverter();
            if(converter.isValid(message)){
                // first character tells the kind of message
                Character objectIndicator = message.charAt(0);
                // The converter gets the text without its indicator, e.g. "0iO~12|iT~7" becomes
                // "iO~12|iT~7".
                message = message.substring(1);
                switch (objectIndicator){
                    case TransSmsIndicators.ORDER_SMS:{
                        Order order = converter.convertToOrder(message);
                        // A null order from the converter becomes UnknownSmsFormatException inside
                        // addSmsOrder.
                        addSmsOrder(order);
                    } break;
                    case TransSmsIndicators.LOCATION_REQUEST:{
                        // Parsed against the current profile data; null when the request names
                        // another user id, has an empty value or lacks a requester name, and then
                        // nothing is shown, stored or broadcast.
                        String location = converter.convertToLocationMsg(message, UserProfileDataParser.parseProfileData(this));
                        if(location!= null){
                            NotificationUtility.showNotification(this, prepareLocationRequestNotificationData(location));
                            SharedPreferences sharedPreferences = getSharedPreferences("Td2", MODE_PRIVATE);
                            // apply writes asynchronously; the stored flag and requester stay
                            // readable after the broadcast has been delivered.
                            sharedPreferences.edit().putBoolean(SHARED_PREFERENCES_LOCATION_REQUEST_PARAM, true).putString(BROADCAST_DISPATCHER_PARAM, location).apply();
                            TransLogger.getLogger().d("Location request from:" + location);
                            Intent intent = new Intent(BROADCAST_FILTER);
                            intent.putExtra(BROADCAST_INDICATOR_PARAM, objectIndicator);
                            intent.putExtra(BROADCAST_DISPATCHER_PARAM, location);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        }

                    }break;
                    default: break;
                }
            }else{
                throw new UnknownSmsFormatException();
            }


        }

    }

    /**
     * The sender replaces the #dispatcher# placeholder in the localized text, the title is the app
     * name, and params carry fireAction 1 plus the sender; the notification id is the same
     * constant for every location request.
     */
    private NotificationUtility.NotificationData prepareLocationRequestNotificationData(final String userFrom){
        String contentText = getString(R.string.locationRequestText);
        contentText = contentText.replace("#dispatcher#", userFrom);
        NotificationUtility.NotificationData notifData = new NotificationUtility.NotificationData();

        notifData.defaults |= 0x2;
        notifData.contentText =  NotificationUtility.NotificationData.newTypedValue(contentText);
        notifData.contentTitle = NotificationUtility.NotificationData.newTypedValue(R.string.app_name);

        notifData.params.putInt("fireAction", 1);
        notifData.params.putString("dispatcher", userFrom);
        notifData.notificationId = 321656;
        return notifData;
    }
    /**
     * divideMessage splits text longer than one SMS into parts sent as one multipart message; the
     * null sent and delivery intents mean no result comes back to this service.
     */
    private void SendSMS(TransSms sms){
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = smsManager.divideMessage(sms.message);
        smsManager.sendMultipartTextMessage(sms.number, null, parts, null, null);
        TransLogger.getLogger().e("SendSMS: " + sms.number);
    }




    /**
     * Stores a parsed order: contact person first, then the order, then its tasks, counting tasks
     * that are new or carry a changed confirmation id. A null order is rejected with
     * UnknownSmsFormatException.
     */
    private void addSmsOrder(Order order) throws UnknownSmsFormatException {
        if(order == null) throw new UnknownSmsFormatException();

        TransLogger.getLogger().e("Sms: start adding order");

        int numOfNewTask = 0;

        DatabaseManager.getInstance().getDBOrder().clearOrderSubTables(order);

        TransUser tmpContact = order.getContactPerson();
        //insert ContactPerson
        if(tmpContact != null){
            TransLogger.getLogger().e("Sms: set ContactPerson");
            tmpContact.setOffice(new Office());
            tmpContact.setPicture(new Picture());

            // Looked up by the parsed trans id; when nothing matches, the parsed contact itself is
            // saved and stays on the order.
            TransUser contactPerson = DatabaseManager.getInstance().getDBUsers().findTransUserByEmailOrTransId(tmpContact.getTransId());
            if(contactPerson == null){
                DatabaseManager.getInstance().getDBUsers().createOrUpdateTransUser(tmpContact);
            }else{
                if(tmpContact.getEmail()!= null) contactPerson.setEmail(tmpContact.getEmail());
                if(tmpContact.getPhone()!= null) contactPerson.setPhone(tmpContact.getPhone());
                if(tmpContact.getSurname()!= null) contactPerson.setSurname(tmpContact.getSurname());
                DatabaseManager.getInstance().getDBUsers().createOrUpdateTransUser(contactPerson);
                order.setContactPerson(contactPerson);
            }

        }

        //insert order, with the contact person it refers to
        DatabaseManager.getInstance().getDBOrder().createOrUpdate(order);

        // insert tasks
        for (Task task : order.getTasks()) {

            //if there is no tasks with such task Id or if Confirmation Id is different  - it's new task
            List<Task> oldTasks = DatabaseManager.getInstance().getDBTask().getAllTasksWithId(task.getIdTask());
            TransLogger.getLogger().e("Sms: adding Task");
            // A task id with no stored rows counts as one new task.
            if(oldTasks == null || oldTasks.size() == 0 ){
                //no such task, here is a new task
                numOfNewTask++;
                DatabaseManager.getInstance().getDBTask().createOrUpdate(task);
            } else{
                //looks like we have already the ones. Check the Confirmation id
                for (Task oldTask : oldTasks) {
                    if(task.getIdConfirmationTask() != oldTask.getIdConfirmationTask()){
                        //here we have updated Task
                        numOfNewTask++;
                        task.setUserReviewed(false);
                        task.setUserAcceptanceTime(null);
                        DatabaseManager.getInstance().getDBTask().createOrUpdate(task);
                    }
                }
            }
        }
        //if it's current user - starting the update list broadcast
        if(Constants.getInstance().getCurrnetUser() != null && order.getExecutePerson() != null && order.getExecutePerson().getIdTransUser() == Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser()){
            ResponseObject<eu.nortetor.db.model.Order> response = new ResponseObject<>();
            response.setCode(1);

            final INotificationAlert notifier  = new NotificationUtility();
            //lets send how much new task the user got
            notifier.notifySyncAlert(this, response, numOfNewTask);
            // Local broadcast with no extras, only this action, for the task list receiver.
            final Intent intent  = new Intent("eu.nortetor.tasks.UpdateListBroadcastReceiver");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
