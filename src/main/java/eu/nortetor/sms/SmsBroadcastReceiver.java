package eu.nortetor.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

/**
 * Broadcast receiver used to collect SMS messages
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {


    static final String TAG = "SmsBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final SmsMessage[] messagesArray = Telephony.Sms.Intents.getMessagesFromIntent(intent);

        // A multipart SMS arrives as several PDUs; an empty array means there is nothing to
        // forward.
        if (messagesArray.length > 0) {
            String sms = "";
            String currentAddress = "";
            for (SmsMessage smsMessage : messagesArray) {
                String address = smsMessage.getDisplayOriginatingAddress();
                // The first part's sender becomes the reference address. Parts from any other
                // sender are skipped rather than joined in.
                if(currentAddress.length() == 0)currentAddress = address;
                if(address.equalsIgnoreCase(currentAddress)){
                    sms += smsMessage.getMessageBody();
                }
            }

            // Only messages that pass the API-number and format check are handed to SmsService as
            // IN.
            if(isTransSms(currentAddress, sms)) {
                Intent smsIntent = new Intent(context, SmsService.class);
                TransSms TransSmsObject = new TransSms(currentAddress, sms, SMSDirection.IN);
                smsIntent.putExtra("INTENT_SMS_MESSAGE", TransSmsObject);
                context.startService(smsIntent);
            }
        }
    }

    /**
     * Check if messages was send by NorteTor API
     * @param address String where message come from
     * @param body String SMS message content
     * @return boolean true if SMS is send from NorteTor SMS API
     */
    public boolean isTransSms(String address, String body){

        int minLengthTransSMS = 150;  // Hard coded as seperation mechanism of sms messages
        // PhoneNumberUtils.compare tolerates formatting differences between the sender and the
        // constant; a null sender is never accepted.
        if (address == null || !PhoneNumberUtils.compare(address, SMSSendTools.SMS_API_PHONE_NUMBER)) {
            return false;
        }
        // A body of 150 or more characters with no space counts as a NorteTor message. For
        // example, a 149-character body or any text containing a space is rejected.
        return (((body.length()>=minLengthTransSMS) && !(body.contains(" "))));

    }

}
