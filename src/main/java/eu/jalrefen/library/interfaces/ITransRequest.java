/*
 * Contract for a request that reports its RequestType and accepts an authentication handler and
 * authentication headers.
 */
package eu.jalrefen.library.interfaces;

import eu.jalrefen.rest.TransBaseRequest;

import java.util.Map;

public interface ITransRequest {

    public TransBaseRequest.RequestType getType();

    public void setRequestAuthentication(TransBaseRequest.TransRequestAuthentication requestAuthentication);

    public void setAuthenticationHeaders(Map<String, String> headers);
}
