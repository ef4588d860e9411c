package eu.fensatia.utils;

/**
 * Login, token and profile requests together, as the authenticator uses them.
 */
public interface IAuthRequest extends IAuthorizationRequest, IProfileRequest {
}
