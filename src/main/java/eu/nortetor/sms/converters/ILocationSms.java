/*
 * Declares location-request parsing for incoming SMS and location encoding for outgoing SMS text.
 */
package eu.nortetor.sms.converters;

import eu.fensatia.UserProfileDataParser;
import eu.nortetor.db.model.Location;

/**
 * Interface for location Messages conversion
 */
public interface ILocationSms {
    String convertToLocationMsg(String message, UserProfileDataParser parser);

    String convertLocationToSms(Location location);
}
