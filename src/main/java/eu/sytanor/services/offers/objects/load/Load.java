/*
 * Models one load offer as Gson reads it from JSON: timestamps, loading and unloading places,
 * price both in its currency and in euro, size details, pallets, requirement flags, and the linked
 * items under _links. Getters and setters only read and write fields, with no checks or
 * conversion, so each field holds whatever the JSON supplied. Fields without @SerializedName, such
 * as id, price, description, type and pallets, bind to JSON keys of the same name.
 */
package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.Timestamp;

@SuppressWarnings({"ConstantConditions", "unused"})
public class Load {
    // Primitive fields (id, both prices and every flag) default to 0, 0.0 or false when their key
    // is missing, so a missing value looks the same as a real zero or false.
    private long id;
    @SerializedName("creation_date")
    private Timestamp creationDate;
    @SerializedName("publication_date")
    private Timestamp publicationDate;
    @SerializedName("finish_date")
    private Timestamp finishDate;
    @SerializedName("loading_place")
    private Place loadingPlace;
    @SerializedName("loading_date")
    private Timestamp loadingDate;
    @SerializedName("unloading_place")
    private Place unloadingPlace;
    @SerializedName("unloading_date")
    private Timestamp unloadingDate;
    private float price;
    @SerializedName("price_currency")
    private String priceCurrency;
    // This is read from its own JSON key; the code here never derives it from price and
    // priceCurrency.
    @SerializedName("price_in_euro")
    private float priceInEuro;
    private String description;
    private String type;
    @SerializedName("load_length")
    private LoadDetail loadLength;
    @SerializedName("load_height")
    private LoadDetail loadHeight;
    @SerializedName("load_volume")
    private LoadDetail loadVolume;
    @SerializedName("load_weight")
    private LoadDetail loadWeight;
    // Package-private rather than private, so classes in this package can reach it directly. Gson
    // binds it the same way as the private fields.
    Pallets pallets;
    // The JSON keys for the flags begin with is_. Gson reads and writes the fields directly, so
    // these annotations alone tie each key to its field, whatever the setter names are.
    @SerializedName("is_ltl")
    private boolean isLtl;
    @SerializedName("is_lift_required")
    private boolean isLiftRequired;
    @SerializedName("is_truck_crane_required")
    private boolean isTruckCraneRequired;
    @SerializedName("is_tir_cable_required")
    private boolean isTirCableRequired;
    @SerializedName("is_tracking_system_required")
    private boolean isTrackingSystemRequired;
    @SerializedName("is_for_clearance")
    private boolean isForClearance;
    // The array getters and setters hand over the same instance, so changing an element through a
    // returned array changes this Load.
    @SerializedName("required_ways_of_loading")
    private String[] requiredWaysOfLoading;
    @SerializedName("required_adr_classes")
    private float[] requiredAdrClasses;

    // The JSON _links object is parsed into RelatedItems, which holds the offerer, company,
    // contact persons, required truck bodies and type of load.
    @SerializedName("_links")
    private RelatedItems relatedItems;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Timestamp getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Timestamp creationDate) {
        this.creationDate = creationDate;
    }

    public Timestamp getPublicationDate() {
        return publicationDate;
    }

    public void setPublicationDate(Timestamp publicationDate) {
        this.publicationDate = publicationDate;
    }

    public Timestamp getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Timestamp finishDate) {
        this.finishDate = finishDate;
    }

    public Place getLoadingPlace() {
        return loadingPlace;
    }

    public void setLoadingPlace(Place loadingPlace) {
        this.loadingPlace = loadingPlace;
    }

    public Timestamp getLoadingDate() {
        return loadingDate;
    }

    public void setLoadingDate(Timestamp loadingDate) {
        this.loadingDate = loadingDate;
    }

    public Place getUnloadingPlace() {
        return unloadingPlace;
    }

    public void setUnloadingPlace(Place unloadingPlace) {
        this.unloadingPlace = unloadingPlace;
    }

    public Timestamp getUnloadingDate() {
        return unloadingDate;
    }

    public void setUnloadingDate(Timestamp unloadingDate) {
        this.unloadingDate = unloadingDate;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LoadDetail getLoadLength() {
        return loadLength;
    }

    public void setLoadLength(LoadDetail loadLength) {
        this.loadLength = loadLength;
    }

    public LoadDetail getLoadHeight() {
        return loadHeight;
    }

    public void setLoadHeight(LoadDetail loadHeight) {
        this.loadHeight = loadHeight;
    }

    public LoadDetail getLoadVolume() {
        return loadVolume;
    }

    public void setLoadVolume(LoadDetail loadVolume) {
        this.loadVolume = loadVolume;
    }

    public LoadDetail getLoadWeight() {
        return loadWeight;
    }

    public void setLoadWeight(LoadDetail loadWeight) {
        this.loadWeight = loadWeight;
    }

    public Pallets getPallets() {
        return pallets;
    }

    public void setPallets(Pallets pallets) {
        this.pallets = pallets;
    }

    public boolean isLtl() {
        return isLtl;
    }

    // The flag setters take the bare name, for example ltl, and assign the matching is-prefixed
    // field.
    public void setIsLtl(boolean ltl) {
        isLtl = ltl;
    }

    public boolean isLiftRequired() {
        return isLiftRequired;
    }

    public void setIsLiftRequired(boolean liftRequired) {
        isLiftRequired = liftRequired;
    }

    public boolean isTruckCraneRequired() {
        return isTruckCraneRequired;
    }

    public void setIsTruckCraneRequired(boolean truckCraneRequired) {
        isTruckCraneRequired = truckCraneRequired;
    }

    public boolean isTirCableRequired() {
        return isTirCableRequired;
    }

    public void setIsTirCableRequired(boolean tirCableRequired) {
        isTirCableRequired = tirCableRequired;
    }

    public boolean isTrackingSystemRequired() {
        return isTrackingSystemRequired;
    }

    public void setIsTrackingSystemRequired(boolean trackingSystemRequired) {
        isTrackingSystemRequired = trackingSystemRequired;
    }

    public boolean isForClearance() {
        return isForClearance;
    }

    public void setIsForClearance(boolean forClearance) {
        isForClearance = forClearance;
    }

    public String[] getRequiredWaysOfLoading() {
        return requiredWaysOfLoading;
    }

    public void setRequiredWaysOfLoading(String[] requiredWaysOfLoading) {
        this.requiredWaysOfLoading = requiredWaysOfLoading;
    }

    public float[] getRequiredAdrClasses() {
        return requiredAdrClasses;
    }

    public void setRequiredAdrClasses(float[] requiredAdrClasses) {
        this.requiredAdrClasses = requiredAdrClasses;
    }

    public RelatedItems getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(RelatedItems relatedItems) {
        this.relatedItems = relatedItems;
    }
}
