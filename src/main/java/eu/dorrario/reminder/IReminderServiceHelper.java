package eu.dorrario.reminder;

/**
 * Interface which should use all class which depends on enable stop reminder services
 */

public interface IReminderServiceHelper {
    /**
     * Starts the reminder chain.
     */
    void enable();
    /**
     * Cancels any pending reminder.
     */
    void disable();
}
