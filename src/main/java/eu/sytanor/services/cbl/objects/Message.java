package eu.sytanor.services.cbl.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a CBLResponse's "messages" list: {"message": "..."}.
 */
public class Message {

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }
}
