package eu.sytanor.services.drive.objects;

/**
 * Answer of GET /drive/messenger/. No caller reads it, so it holds no fields.
 */
public class SessionKey {
}
