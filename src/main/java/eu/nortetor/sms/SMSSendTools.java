package eu.nortetor.sms;

import android.content.Context;
import android.content.Intent;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.db.model.Location;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.sms.converters.SmsPairsConverter;

public class SMSSendTools {
    //region Constants
    //Constant with SMS comunication API phone number
    public static final String SMS_API_PHONE_NUMBER = "+15550100000";
    //endregion

    //region Private static methods

    private static void send(Context context, String smsText){
        // Outgoing messages always go to SMS_API_PHONE_NUMBER and are marked OUT.
        TransSms smsToSend = new TransSms(SMS_API_PHONE_NUMBER, smsText, SMSDirection.OUT);

        Intent smsIntent = new Intent(context, SmsService.class);
        // "INTENT_SMS_MESSAGE" is the same extra key SmsBroadcastReceiver uses for incoming
        // messages, so SmsService reads both directions from one key.
        smsIntent.putExtra("INTENT_SMS_MESSAGE", smsToSend);
        context.startService(smsIntent);
    }

    //endregion

    //region Public static methods

    /**
     * Method used to send on phone number set by constant `SMS_API_PHONE_NUMBER`
     * @param context Application Context
     * @param taskEventToSend Task Event object to send
     */
    public static void sendTaksEventBySMS(Context context, TaskEvent taskEventToSend) {
        // Any conversion or send failure is logged and swallowed, so the caller never learns that
        // nothing was sent.
        try {
            SmsPairsConverter smsConv = new SmsPairsConverter();
            String convertedSMS = smsConv.convertEventTaskToSMS(taskEventToSend);
            // Only task-event messages have line breaks removed after compression; the task and
            // location senders keep them.
            String compresedSMS = SmsPairsConverter.comressSMS(convertedSMS).replace("\n", "");
            send(context,compresedSMS);
        } catch (Exception e) {
            TransLogger.getLogger().e(e);
        }
    }

    /**
     * Method used to send on phone number set by constant `SMS_API_PHONE_NUMBER`
     * @param context Application Context
     * @param taskConfirmedToSend Task object to send
     * @param currentTransUser Current TransUser
     */
    public static void sendTaksConfirmationBySMS(Context context, Task taskConfirmedToSend, TransUser currentTransUser) {
        try{
            SmsPairsConverter smsConv = new SmsPairsConverter();
            String convertedSMS = smsConv.convertTaskToSMS(taskConfirmedToSend, currentTransUser);
            String compresedSMS = SmsPairsConverter.comressSMS(convertedSMS);
            send(context,compresedSMS);
        }catch (Exception e) {
            TransLogger.getLogger().e(e);
        }
    }

    /**
     * Method used to send on phone number set by constant `SMS_API_PHONE_NUMBER`
     * @param context Application Context
     * @param location Location object to send
     */
    public static void sendLocationBySMS(Context context,Location location){
        try{
            SmsPairsConverter smsConv = new SmsPairsConverter();
            String convertedSMS = smsConv.convertLocationToSms(location);
            String compresedSMS = SmsPairsConverter.comressSMS(convertedSMS);
            send(context,compresedSMS);
        }catch (Exception e) {
            TransLogger.getLogger().e(e);
        }
    }
    //endregion
}
