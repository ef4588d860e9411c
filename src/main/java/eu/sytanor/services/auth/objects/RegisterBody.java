package eu.sytanor.services.auth.objects;

/**
 * Body of POST /drive/register. No caller sends a registration yet, so it holds no fields.
 */
public class RegisterBody {
}
