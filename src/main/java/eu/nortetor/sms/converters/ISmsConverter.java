package eu.nortetor.sms.converters;

/**
 * Interface for SMS converting
 */
public interface ISmsConverter extends
    IOrderSms,
    IEventToSMSConverter,
    ITaskConfirmationToSMSConverter,
    ILocationSms{

    String TAG = ISmsConverter.class.getSimpleName();

    /***
     * Check if SMS message is suitable for SMS converter
     * @param message Message to check
     * @return TRUE - message maintains the converter structure, FALSE - message doesn't correspond to the converter structure
     */
    boolean isValid(String message);
}
