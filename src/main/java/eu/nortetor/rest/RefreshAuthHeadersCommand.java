/*
 * Applies a token from a login server response to a pending request: when the response code is
 * RESULT_SUCCESS and the data list is not empty, the first TokenResponseObject's token type and
 * access token become the request's authentication headers through RequestHeadersCustom. In every
 * other case the request is left unchanged.
 */
package eu.nortetor.rest;

import eu.jalrefen.library.interfaces.ICommand;
import eu.jalrefen.library.interfaces.ITransRequest;
import eu.jalrefen.rest.RequestBuilder;
import eu.jalrefen.rest.ResponseCodes;
import eu.jalrefen.rest.ResponseObject;
import eu.nortetor.rest.request.LogInServerRequest;

import java.util.HashMap;
import java.util.Map;

public class RefreshAuthHeadersCommand implements ICommand {

    private ResponseObject<LogInServerRequest.TokenResponseObject> response;
    private ITransRequest request;

    public RefreshAuthHeadersCommand(ResponseObject<LogInServerRequest.TokenResponseObject> response, ITransRequest request) {

        this.response = response;
        this.request = request;
    }

    @Override
    public void execute() {
        // For example, a successful response with an empty data list, or any other response code,
        // changes nothing.
        if (response.getCode() == ResponseCodes.RESULT_SUCCESS && response.getData() != null && response.getData().size() > 0) {
            // Only the first token object is used; any further ones are ignored.
            LogInServerRequest.TokenResponseObject tokenObject = response.getData().get(0);
            if (tokenObject != null) {
                // These keys match the ones AuthenticationErrorSynch uses, so both paths pass the
                // same header map to RequestHeadersCustom.
                Map<String, String> data = new HashMap<String, String>();
                data.put("token_type", tokenObject.getToken_type());
                data.put("access_token", tokenObject.getAccess_token());

                RequestBuilder.RequestHeadersCustom requestBuilder = new RequestBuilder.RequestHeadersCustom(data);
                request.setAuthenticationHeaders(requestBuilder.prepareHeaders());
            }
        }

    }
}
