package eu.sytanor.services.auth.objects;

/**
 * Item of the POST /drive/register answer. No caller reads it, so it holds no fields.
 */
public class RegisterResponse {
}
