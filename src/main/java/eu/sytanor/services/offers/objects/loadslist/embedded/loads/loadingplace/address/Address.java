package eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.address;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Address of a loading or unloading place: {"country": "PL", "postal_code": "00-001",
 * "locality": "Warszawa"}.
 */
public class Address
        implements Parcelable
{
    private String country;
    @SerializedName("postal_code")
    private String postalCode;
    private String locality;

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getLocality() {
        return locality;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
        dest.writeString(this.locality);
    }

    public Address()
    {
    }

    private Address(Parcel in)
    {
        this.country = in.readString();
        this.postalCode = in.readString();
        this.locality = in.readString();
    }

    public static final Creator<Address> CREATOR = new Creator<Address>()
    {
        @Override
        public Address createFromParcel(Parcel source)
        {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size)
        {
            return new Address[size];
        }
    };
}
