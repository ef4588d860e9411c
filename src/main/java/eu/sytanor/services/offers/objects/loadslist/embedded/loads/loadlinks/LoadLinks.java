/*
 * Holds the linked records of a load taken from the JSON "_links" object, its contact persons and
 * required truck body. Parcelling writes contactPersons first, then requiredTruckBody, and the
 * private constructor reads them in the same sequence. Load.getRequiredTruckBody reads through
 * this object, so a missing links object or truck body there surfaces as a null dereference.
 */
package eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadlinks;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.services.offers.objects.loadslist.embedded.loads.RequiredTruckBody;
import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadlinks.contactpersons.ContactPersons;

@Deprecated
public class LoadLinks
        implements Parcelable
{
    @SerializedName("contact_persons")
    private ContactPersons contactPersons;
    @SerializedName("required_truck_body")
    private RequiredTruckBody requiredTruckBody;

    /**
     * Returns null when the JSON had no "required_truck_body" entry, which
     * Load.getRequiredTruckBody does not guard against.
     */
    public RequiredTruckBody getRequiredTruckBody() {
        return requiredTruckBody;
    }

    public void setRequiredTruckBody(RequiredTruckBody requiredTruckBody) {
        this.requiredTruckBody = requiredTruckBody;
    }

    public ContactPersons getContactPersons() {
        return contactPersons;
    }

    public void setContactPersons(ContactPersons contactPersons) {
        this.contactPersons = contactPersons;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Contact persons must stay first and truck body second; swapping one side only makes each
        // read pick up the other object's data.
        dest.writeParcelable(this.contactPersons, flags);
        dest.writeParcelable(this.requiredTruckBody, flags);
    }

    public LoadLinks()
    {
    }

    private LoadLinks(Parcel in)
    {
        // Each nested class's own loader is used so the parcel can instantiate ContactPersons and
        // RequiredTruckBody.
        this.contactPersons = in.readParcelable(ContactPersons.class.getClassLoader());
        this.requiredTruckBody = in.readParcelable(RequiredTruckBody.class.getClassLoader());
    }

    //region Parcelable
    public static final Creator<LoadLinks> CREATOR = new Creator<LoadLinks>()
    {
        @Override
        public LoadLinks createFromParcel(Parcel source)
        {
            return new LoadLinks(source);
        }

        @Override
        public LoadLinks[] newArray(int size)
        {
            return new LoadLinks[size];
        }
    };
    //endregion

}
