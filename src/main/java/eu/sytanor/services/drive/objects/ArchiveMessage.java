/*
 * Public-field record filled by Gson, whose offer reference is typed by Long and whose two
 * employee references are typed by Integer.
 */
package eu.sytanor.services.drive.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;
import eu.sytanor.objects.Timestamp;

public class ArchiveMessage {
    public RelativeObject<Long> offer;
    /**
     * The JSON key receiver_employee fills this field, and sender_employee fills sender.
     */
    @SerializedName("receiver_employee")
    public RelativeObject<Integer> receiver;
    @SerializedName("sender_employee")
    public RelativeObject<Integer> sender;
    @SerializedName("creation_date")
    public Timestamp creationDate;
    public String content;
}
