/*
 * Carries the offer search criteria as nullable fields, one per criterion, that callers set
 * through plain setters. toString turns the filter into JSON with Gson. Gson skips null fields by
 * default, so only the criteria that are set appear, and range fields go through a custom
 * serializer. As a Parcelable, the filter is written and read field by field in one fixed order,
 * and nested objects use their own Parcelable code.
 */
package eu.sytanor.services.offers.objects.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.IdentifiedObject;
import eu.sytanor.objects.mongo.MongoInQueryOperator;
import eu.sytanor.objects.mongo.MongoRangeOperator;
import eu.sytanor.objects.mongo.adapters.MongoRangeOperatorJsonSerializer;

@SuppressWarnings({"ConstantConditions", "unused"})
public class Filter implements Parcelable {

    @SerializedName("cluster_radius")
    private Integer clusterRadius;

    // Loading and unloading places are nested Place objects. They are parceled with
    // writeParcelable, so Place's own Parcelable code decides their layout.
    @SerializedName("loading_place")
    private Place loadingPlace;

    @SerializedName("unloading_place")
    private Place unloadingPlace;

    @SerializedName("description")
    private String description;

    // The price range is kept apart from its currency, which travels as a plain string under
    // price_currency.
    @SerializedName("price")
    private MongoRangeOperator<Float> price;

    @SerializedName("price_currency")
    private String priceCurrency;

    // Creation and loading dates are ranges over Long values, written with the same range
    // serializer as price in toString.
    @SerializedName("creation_date")
    private MongoRangeOperator<Long> creationDate;

    @SerializedName("loading_date")
    private MongoRangeOperator<Long> loadingDate;

    @SerializedName("area")
    private Area area;

    @SerializedName("type")
    private MongoInQueryOperator<String> type;

    @SerializedName("keyword")
    private String keyword;

    @SerializedName("load_weight")
    private MongoRangeOperator<Float> loadWeight;

    @SerializedName("load_length")
    private MongoRangeOperator<Float> loadLength;

    // Unlike type, the truck-body criterion wraps its in-query operator inside IdentifiedObject.
    // It is parceled and read back as an IdentifiedObject, with that class's loader.
    @SerializedName("required_truck_body")
    private IdentifiedObject<MongoInQueryOperator<String>> requiredBodyTrucks;

    // Every field starts null, so toString on a fresh Filter gives {} under Gson's default null
    // skipping.
    public Filter() {
    }

    public Integer getClusterRadius() {
        return clusterRadius;
    }

    public void setClusterRadius(Integer clusterRadius) {
        this.clusterRadius = clusterRadius;
    }

    public Place getLoadingPlace() {
        return loadingPlace;
    }

    public void setLoadingPlace(Place loadingPlace) {
        this.loadingPlace = loadingPlace;
    }

    public Place getUnloadingPlace() {
        return unloadingPlace;
    }

    public void setUnloadingPlace(Place unloadingPlace) {
        this.unloadingPlace = unloadingPlace;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public MongoRangeOperator<Float> getPrice() {
        return price;
    }

    public void setPrice(MongoRangeOperator<Float> price) {
        this.price = price;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public MongoRangeOperator<Long> getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(MongoRangeOperator<Long> creationDate) {
        this.creationDate = creationDate;
    }

    public MongoRangeOperator<Long> getLoadingDate() {
        return loadingDate;
    }

    public void setLoadingDate(MongoRangeOperator<Long> loadingDate) {
        this.loadingDate = loadingDate;
    }

    public Area getArea() {
        return area;
    }

    public void setArea(Area area) {
        this.area = area;
    }

    public MongoInQueryOperator<String> getType() {
        return type;
    }

    public void setType(MongoInQueryOperator<String> type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public MongoRangeOperator<Float> getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(MongoRangeOperator<Float> loadWeight) {
        this.loadWeight = loadWeight;
    }

    public MongoRangeOperator<Float> getLoadLength() {
        return loadLength;
    }

    public void setLoadLength(MongoRangeOperator<Float> loadLength) {
        this.loadLength = loadLength;
    }

    public IdentifiedObject<MongoInQueryOperator<String>> getRequiredBodyTrucks() {
        return requiredBodyTrucks;
    }

    public void setRequiredBodyTrucks(IdentifiedObject<MongoInQueryOperator<String>> requiredBodyTrucks) {
        this.requiredBodyTrucks = requiredBodyTrucks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one for one.
        // A new field must go in at the same position in both places, or every later read gets the
        // wrong value. writeParcelable and writeString accept null and write a marker, which the
        // matching read turns back into null.
        dest.writeParcelable(this.loadingPlace, flags);
        dest.writeParcelable(this.unloadingPlace, flags);
        dest.writeString(this.description);
        dest.writeParcelable(this.price, flags);
        dest.writeString(this.priceCurrency);
        dest.writeParcelable(this.creationDate, flags);
        dest.writeParcelable(this.loadingDate, flags);
        dest.writeParcelable(this.area, flags);
        dest.writeParcelable(this.type, flags);
        dest.writeString(this.keyword);
        dest.writeParcelable(this.loadWeight, flags);
        dest.writeParcelable(this.loadLength, flags);
        dest.writeParcelable(this.requiredBodyTrucks, flags);
    }

    protected Filter(Parcel in) {
        // readParcelable needs a class loader that can load the concrete class that was written.
        // Each nested field uses the loader of its declared type.
        this.loadingPlace = in.readParcelable(Place.class.getClassLoader());
        this.unloadingPlace = in.readParcelable(Place.class.getClassLoader());
        this.description = in.readString();
        this.price = in.readParcelable(MongoRangeOperator.class.getClassLoader());
        this.priceCurrency = in.readString();
        this.creationDate = in.readParcelable(MongoRangeOperator.class.getClassLoader());
        this.loadingDate = in.readParcelable(MongoRangeOperator.class.getClassLoader());
        this.area = in.readParcelable(Area.class.getClassLoader());
        this.type = in.readParcelable(MongoInQueryOperator.class.getClassLoader());
        this.keyword = in.readString();
        this.loadWeight = in.readParcelable(MongoRangeOperator.class.getClassLoader());
        this.loadLength = in.readParcelable(MongoRangeOperator.class.getClassLoader());
        // This is the last read and must match the last write in writeToParcel.
        this.requiredBodyTrucks = in.readParcelable(IdentifiedObject.class.getClassLoader());
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    @Override
    public String toString() {
        // A new Gson instance is built on each call. MongoRangeOperatorJsonSerializer is
        // registered for MongoRangeOperator, so price, dates, weight and length use that
        // serializer's JSON form. Other nested types are serialized field by field. The result is
        // the filter's JSON text.
        Gson gson = new GsonBuilder().registerTypeAdapter(MongoRangeOperator.class, new MongoRangeOperatorJsonSerializer()).create();
        return gson.toJson(this);
    }
}
