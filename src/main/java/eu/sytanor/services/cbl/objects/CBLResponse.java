/*
 * Common envelope of lead-service replies, with an error flag, a request id and messages of
 * varying shape that getMessages flattens into text.
 */
package eu.sytanor.services.cbl.objects;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class CBLResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("request_id")
    private int request_id;

    /**
     * Declared as Object so that Gson accepts either a JSON list or a single value here.
     */
    @SerializedName("messages")
    private Object messages;

    public boolean getIsError() {
        return error;
    }

    public int getRequestId() {
        return request_id;
    }

    /**
     * Returns an empty string when messages is absent. For a list, each item becomes one line
     * ending in CRLF: map items are converted through Gson to Message and read with getMessage,
     * and other items use toString. For example, [{...}, "x"] gives the message text, CRLF, "x",
     * CRLF. A non-list value is returned through toString.
     */
    public String getMessages() {
        String result = "";
        if (messages != null) {
            if (messages instanceof List) {
                for (Object item : (List<?>) messages) {
                    if (item instanceof Map) {
                        item = new Gson().fromJson(new Gson().toJsonTree(item), Message.class);
                    }
                    result += (item instanceof Message ? ((Message) item).getMessage() : item) + "\r\n";
                }
            } else {
                result = messages.toString();
            }
        }
        return result;
    }

}
