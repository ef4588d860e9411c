package eu.sytanor.services.offers.objects.loadslist.embedded.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Link to the truck body a load requires: {"id": "curtainsider", "href": "..."}.
 */
@Deprecated
public class RequiredTruckBody
        implements Parcelable
{
    private String id;
    private String href;

    public String getId() {
        return id;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.id);
        dest.writeString(this.href);
    }

    public RequiredTruckBody()
    {
    }

    private RequiredTruckBody(Parcel in)
    {
        this.id = in.readString();
        this.href = in.readString();
    }

    public static final Creator<RequiredTruckBody> CREATOR = new Creator<RequiredTruckBody>()
    {
        @Override
        public RequiredTruckBody createFromParcel(Parcel source)
        {
            return new RequiredTruckBody(source);
        }

        @Override
        public RequiredTruckBody[] newArray(int size)
        {
            return new RequiredTruckBody[size];
        }
    };
}
