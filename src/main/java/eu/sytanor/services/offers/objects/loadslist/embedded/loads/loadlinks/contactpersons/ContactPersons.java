package eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadlinks.contactpersons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link to the contact persons of a load: {"href": "..."}.
 */
@Deprecated
public class ContactPersons
        implements Parcelable
{
    private String href;

    public String getHref() {
        return href;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.href);
    }

    public ContactPersons()
    {
    }

    private ContactPersons(Parcel in)
    {
        this.href = in.readString();
    }

    public static final Creator<ContactPersons> CREATOR = new Creator<ContactPersons>()
    {
        @Override
        public ContactPersons createFromParcel(Parcel source)
        {
            return new ContactPersons(source);
        }

        @Override
        public ContactPersons[] newArray(int size)
        {
            return new ContactPersons[size];
        }
    };
}
