/*
 * Holds an area as a list of two-element Float arrays plus flags for loading and unloading places.
 * Gson maps it to JSON through the annotated keys. It crosses Android Parcels with a hand-written
 * layout, because the parcel calls used here have no direct form for a list of Float arrays.
 * setCoords enforces the two-element rule, but Gson writes the field directly and does not pass
 * through the setter.
 */
package eu.sytanor.services.offers.objects.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class PolygonArea implements Parcelable {
    /**
     * The required length of each coordinate entry: setCoords rejects any entry of another length.
     */
    static public final int COORDS_ITEM_SIZE = 2;

    @SerializedName("coords")
    private List<Float[]> coords = Collections.emptyList();
    @SerializedName("loading_place_in")
    boolean forLoadingPlace = false;
    @SerializedName("unloading_place_in")
    boolean forUnloadingPlace = false;

    public List<Float[]> getCoords() {
        return coords;
    }

    public void setCoords(List<Float[]> coords) {
        // Every entry is checked before the field is assigned, so a bad list leaves the previous
        // coords in place. For example, [[1,2],[3]] throws with position 1. A null list or a null
        // entry throws NullPointerException from this loop. An accepted list is stored as given,
        // not copied.
        int position = 0;
        for (Float[] item : coords) {
            if (item.length != COORDS_ITEM_SIZE) {
                throw new IllegalArgumentException("Invalid coors in position " + position);
            }
            position++;
        }
        this.coords = coords;
    }

    public boolean isForLoadingPlace() {
        return forLoadingPlace;
    }

    public void setForLoadingPlace(boolean forLoadingPlace) {
        this.forLoadingPlace = forLoadingPlace;
    }

    public boolean isForUnloadingPlace() {
        return forUnloadingPlace;
    }

    public void setForUnloadingPlace(boolean forUnloadingPlace) {
        this.forUnloadingPlace = forUnloadingPlace;
    }

    public PolygonArea() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: the entry count, then for each entry its length (-1 for a null entry) followed
        // by its values, then the two flag bytes. The Parcel constructor reads the same sequence
        // back.
        dest.writeInt(this.coords.size());
        for (Float[] item : this.coords) {
            dest.writeInt(item == null ? -1 : item.length);
            if (item != null) {
                for (Float value : item) {
                    // writeValue tags each element with its type, so a null Float inside an entry
                    // comes back as null.
                    dest.writeValue(value);
                }
            }
        }
        dest.writeByte(this.forLoadingPlace ? (byte) 1 : (byte) 0);
        dest.writeByte(this.forUnloadingPlace ? (byte) 1 : (byte) 0);
    }

    protected PolygonArea(Parcel in) {
        int size = in.readInt();
        this.coords = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            int length = in.readInt();
            // A length of -1 rebuilds a null entry. The inner loop then runs zero times, so a null
            // item is never indexed.
            Float[] item = length < 0 ? null : new Float[length];
            for (int j = 0; j < length; j++) {
                item[j] = (Float) in.readValue(Float.class.getClassLoader());
            }
            this.coords.add(item);
        }
        this.forLoadingPlace = in.readByte() != 0;
        this.forUnloadingPlace = in.readByte() != 0;
    }

    public static final Creator<PolygonArea> CREATOR = new Creator<PolygonArea>() {
        @Override
        public PolygonArea createFromParcel(Parcel source) {
            return new PolygonArea(source);
        }

        @Override
        public PolygonArea[] newArray(int size) {
            return new PolygonArea[size];
        }
    };
}
