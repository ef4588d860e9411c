/*
 * Holds an area filter as a list of numbers plus two flags that say whether it applies to loading
 * places, unloading places or both. Gson maps it to JSON through the annotated keys, and Android
 * moves it between components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same order: coords list, then the loading flag, then the unloading flag.
 */
package eu.sytanor.services.offers.objects.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class CircleArea implements Parcelable {
    @SerializedName("coords")
    private List<Number> coords;
    /**
     * Both flags start false, so an instance built through the no-arg constructor applies to
     * neither place until a setter or the JSON turns one on.
     */
    @SerializedName("loading_place_in")
    boolean forLoadingPlace = false;
    @SerializedName("unloading_place_in")
    boolean forUnloadingPlace = false;

    public List<Number> getCoords() {
        return coords;
    }

    public void setCoords(List<Number> coords) {
        this.coords = coords;
    }

    public boolean isForLoadingPlace() {
        return forLoadingPlace;
    }

    public void setForLoadingPlace(final boolean forLoadingPlace) {
        this.forLoadingPlace = forLoadingPlace;
    }

    public boolean isForUnloadingPlace() {
        return forUnloadingPlace;
    }

    public void setForUnloadingPlace(final boolean forUnloadingPlace) {
        this.forUnloadingPlace = forUnloadingPlace;
    }

    /**
     * Starts with an empty list, so a new instance returns a non-null list from getCoords.
     */
    public CircleArea() {
        coords = new ArrayList<>(0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.coords);
        // Each boolean takes one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads it back with != 0.
        dest.writeByte(this.forLoadingPlace ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forUnloadingPlace ? (byte) 1 : (byte) 0);
    }

    protected CircleArea(Parcel in) {
        this.coords = new ArrayList<>();
        // The list is read into a fresh ArrayList, using the class loader that loaded Number. The
        // two flag reads must follow it in the same order the writes used.
        in.readList(this.coords, Number.class.getClassLoader());
        this.forLoadingPlace = in.readByte() != 0;
        this.forUnloadingPlace = in.readByte() != 0;
    }

    public static final Creator<CircleArea> CREATOR = new Creator<CircleArea>() {
        @Override
        public CircleArea createFromParcel(Parcel source) {
            return new CircleArea(source);
        }

        @Override
        public CircleArea[] newArray(int size) {
            return new CircleArea[size];
        }
    };
}
