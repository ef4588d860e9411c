package eu.sytanor.services.offers.objects.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Loading or unloading place of a loads filter: the country code, and a postal code that the
 * place's postal code starts with. A null part is left out of the filter.
 */
public class Place implements Parcelable {
    @SerializedName("country")
    private String country;

    @SerializedName("postal_code")
    private String postalCode;

    public Place(String country, String postalCode) {
        this.country = country;
        this.postalCode = postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getPostalCode() {
        return postalCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.postalCode);
    }

    protected Place(Parcel in) {
        this.country = in.readString();
        this.postalCode = in.readString();
    }

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
