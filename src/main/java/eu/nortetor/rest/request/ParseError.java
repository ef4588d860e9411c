/*
 * Volley error type for parse failures that carries an empty message.
 */
package eu.nortetor.rest.request;

import com.android.volley.VolleyError;

@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    public ParseError() {
        super("");
    }
}
