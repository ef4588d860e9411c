/*
 * Holds one load offer as Gson reads it from JSON, with each @SerializedName key mapping a
 * snake_case field to its Java field. The same object can be passed between Android components
 * through Parcelable. writeToParcel writes the fields in one fixed sequence, and the private
 * Parcel constructor reads them back in exactly that sequence, with CREATOR as the entry point
 * Android uses to rebuild it. Places, measurements and links are nested Parcelables that write and
 * read their own contents.
 */
package eu.sytanor.services.offers.objects.loadslist.embedded.loads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadingplace.LoadingPlace;
import eu.sytanor.services.offers.objects.loadslist.embedded.loads.loadlinks.LoadLinks;
import eu.sytanor.services.offers.objects.loadslist.embedded.loads.value.Value;

@Deprecated
public class Load
        implements Parcelable
{

    private int id;
    /**
     * Loading and unloading ends share the LoadingPlace type, so both carry an address and a geo
     * position.
     */
    @SerializedName("loading_place")
    private LoadingPlace loadingPlace;
    @SerializedName("unloading_place")
    private LoadingPlace unloadingPlace;
    @SerializedName("loading_date")
    private String loadingDate;
    @SerializedName("unloading_date")
    private String unloadingDate;
    private String description;
    /**
     * A float price in euro is kept beside the raw price and its currency code, and the class
     * never converts between them.
     */
    @SerializedName("price_in_euro")
    private float priceInEuro;
    @SerializedName("price_currency")
    private String priceCurrency;
    private float price;
    @SerializedName("load_weight")
    private Value loadWeight;
    @SerializedName("load_length")
    private Value loadLength;
    @SerializedName("load_height")
    private Value loadHeight;
    @SerializedName("load_volume")
    private Value loadVolume;
    @SerializedName("_links")
    private LoadLinks loadLinks;

    /**
     * RequiredTruckBody type - deprecated
     *
     * @return id of the required truck body
     */
    public String getRequiredTruckBody() {
        // Chains through loadLinks and its required truck body without checks, so a load parsed
        // without "_links" or without "required_truck_body" throws NullPointerException here.
        return getLoadLinks().getRequiredTruckBody().getId();
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public float getPriceInEuro() {
        return priceInEuro;
    }

    public void setPriceInEuro(float priceInEuro) {
        this.priceInEuro = priceInEuro;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public LoadingPlace getLoadingPlace() {
        return loadingPlace;
    }

    public void setLoadingPlace(LoadingPlace loadingPlace) {
        this.loadingPlace = loadingPlace;
    }

    public LoadingPlace getUnloadingPlace() {
        return unloadingPlace;
    }

    public void setUnloadingPlace(LoadingPlace unloadingPlace) {
        this.unloadingPlace = unloadingPlace;
    }

    public String getLoadingDate() {
        return loadingDate;
    }

    public void setLoadingDate(String loadingDate) {
        this.loadingDate = loadingDate;
    }

    public String getUnloadingDate() {
        return unloadingDate;
    }

    public void setUnloadingDate(String unloadingDate) {
        this.unloadingDate = unloadingDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Value getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(Value loadWeight) {
        this.loadWeight = loadWeight;
    }

    public LoadLinks getLoadLinks() {
        return loadLinks;
    }

    public void setLoadLinks(LoadLinks loadLinks) {
        this.loadLinks = loadLinks;
    }

    public Value getLoadLength() {
        return loadLength;
    }

    public void setLoadLength(Value loadLength) {
        this.loadLength = loadLength;
    }

    public Value getLoadHeight() {
        return loadHeight;
    }

    public void setLoadHeight(Value loadHeight) {
        this.loadHeight = loadHeight;
    }

    public Value getLoadVolume() {
        return loadVolume;
    }

    public void setLoadVolume(Value loadVolume) {
        this.loadVolume = loadVolume;
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write sequence here is a contract with Load(Parcel); adding, removing or reordering
        // a field on one side only shifts every later read and corrupts the rebuilt object.
        dest.writeInt(this.id);
        // writeParcelable records a null marker for a missing nested object, so null places,
        // values or links survive the round trip as null.
        dest.writeParcelable(this.loadingPlace, flags);
        dest.writeParcelable(this.unloadingPlace, flags);
        dest.writeString(this.loadingDate);
        dest.writeString(this.unloadingDate);
        dest.writeString(this.description);
        dest.writeFloat(this.priceInEuro);
        dest.writeString(this.priceCurrency);
        dest.writeFloat(this.price);
        // The four Value fields are written as length, height, volume, weight, which is not their
        // declaration sequence; the constructor reads them in this same sequence.
        dest.writeParcelable(this.loadLength, flags);
        dest.writeParcelable(this.loadHeight, flags);
        dest.writeParcelable(this.loadVolume, flags);
        dest.writeParcelable(this.loadWeight, flags);
        dest.writeParcelable(this.loadLinks, flags);
    }

    /**
     * Leaves every field at its default (0, 0f or null) for Gson or the setters to fill.
     */
    public Load()
    {
    }

    private Load(Parcel in)
    {
        // Each read mirrors the matching write in writeToParcel, type for type; an int read
        // against a float write would still return a value, just a wrong one.
        this.id = in.readInt();
        // The nested type's class loader is passed so the Parcel can locate and instantiate the
        // stored class.
        this.loadingPlace = in.readParcelable(LoadingPlace.class.getClassLoader());
        this.unloadingPlace = in.readParcelable(LoadingPlace.class.getClassLoader());
        this.loadingDate = in.readString();
        this.unloadingDate = in.readString();
        this.description = in.readString();
        this.priceInEuro = in.readFloat();
        this.priceCurrency = in.readString();
        this.price = in.readFloat();
        // Value fields are read back as length, height, volume, weight to match the write
        // sequence, not the field declarations.
        this.loadLength = in.readParcelable(Value.class.getClassLoader());
        this.loadHeight = in.readParcelable(Value.class.getClassLoader());
        this.loadVolume = in.readParcelable(Value.class.getClassLoader());
        this.loadWeight = in.readParcelable(Value.class.getClassLoader());
        this.loadLinks = in.readParcelable(LoadLinks.class.getClassLoader());
    }

    //region Parcelable
    public static final Creator<Load> CREATOR = new Creator<Load>()
    {
        @Override
        public Load createFromParcel(Parcel source)
        {
            // Delegates to the private constructor, which consumes this object's data from the
            // parcel's current position.
            return new Load(source);
        }

        @Override
        public Load[] newArray(int size)
        {
            // Returns an array of nulls of the requested length, which the platform fills when
            // unparcelling arrays.
            return new Load[size];
        }
    };
    //endregion

}
