package eu.sytanor.services.offers.objects.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Geographic part of a loads filter: a circle (coords [latitude, longitude, radius in km]) or a
 * polygon (coords [[latitude, longitude], ...]). The area's own flags tell whether it applies to
 * the loading place, the unloading place or both.
 */
public class Area implements Parcelable {
    @SerializedName("circle")
    private CircleArea circle;

    @SerializedName("polygon")
    private PolygonArea polygon;

    public Area(CircleArea circle) {
        this.circle = circle;
    }

    public Area(PolygonArea polygon) {
        this.polygon = polygon;
    }

    public CircleArea getCircle() {
        return circle;
    }

    public PolygonArea getPolygon() {
        return polygon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.polygon, flags);
    }

    protected Area(Parcel in) {
        this.circle = in.readParcelable(CircleArea.class.getClassLoader());
        this.polygon = in.readParcelable(PolygonArea.class.getClassLoader());
    }

    public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel source) {
            return new Area(source);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
