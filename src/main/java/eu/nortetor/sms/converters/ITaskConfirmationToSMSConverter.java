package eu.nortetor.sms.converters;

import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TransUser;

/**
 * Interface for converting task conf to SMS
 */
public interface ITaskConfirmationToSMSConverter {

    String convertTaskToSMS(Task tasksToSend, TransUser currTransUser);
}
