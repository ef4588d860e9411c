/*
 * Result holder carrying either a Volley error or a parsed response, depending on which
 * constructor built it.
 */
package eu.jalrefen.rest;

import com.android.volley.VolleyError;

public class FinishResponse {

    private VolleyError error;
    private ResponseObject<?> response;

    public FinishResponse(VolleyError error) {
        this.error = error;
    }

    public FinishResponse(ResponseObject<?> response) {
        this.response = response;
    }

    public VolleyError getError() {
        return error;
    }

    public ResponseObject<?> getResponse() {
        return response;
    }

    /**
     * Passing null to either constructor leaves both checks false.
     */
    public boolean isSuccessResponse() {
        return response != null;
    }

    public boolean isErrorResponse() {
        return error != null;
    }
}
