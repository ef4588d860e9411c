package eu.nortetor.sms.converters;

import eu.nortetor.db.model.TaskEvent;

/**
 * Interface for converting event to SMS
 */
public interface IEventToSMSConverter {

    String convertEventTaskToSMS(TaskEvent event);
}
