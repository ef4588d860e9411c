/*
 * Pairs a street address with a geo position for one end of a load. The address is parcelled as a
 * nested Parcelable and the geo position through Java serialization, in that sequence. Only the
 * address has a setter, so geo is set only by Gson or by unparcelling.
 */
package eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace;

import android.os.Parcel;
import android.os.Parcelable;

import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.address.Address;
import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.geo.Geo;

@Deprecated
public class LoadingPlace
        implements Parcelable
{

    private Address address;
    private Geo geo;

    public Address getAddress() {
        return address;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.address, flags);
        // writeSerializable requires Geo to be Serializable; it is stored after the address, and
        // the constructor must read it second.
        dest.writeSerializable(this.geo);
    }

    public LoadingPlace()
    {
    }

    private LoadingPlace(Parcel in)
    {
        this.address = in.readParcelable(Address.class.getClassLoader());
        // The cast restores the type lost by readSerializable; a null geo written earlier comes
        // back as null.
        this.geo = (Geo) in.readSerializable();
    }

    //region Parcelable
    public static final Creator<LoadingPlace> CREATOR = new Creator<LoadingPlace>()
    {
        @Override
        public LoadingPlace createFromParcel(Parcel source)
        {
            return new LoadingPlace(source);
        }

        @Override
        public LoadingPlace[] newArray(int size)
        {
            return new LoadingPlace[size];
        }
    };
    //endregion
}
