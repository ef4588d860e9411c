package eu.sytanor.services.companies.objects.contactpersonlist;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.services.companies.objects.contactpersonlist.embedded.Embedded;

/**
 * HAL list of employees: {"_embedded": {"employees": [...]}}.
 */
public class ContactPersonList {
    @SerializedName("_embedded")
    private Embedded embedded;

    public Embedded getEmbedded() {
        return embedded;
    }
}
