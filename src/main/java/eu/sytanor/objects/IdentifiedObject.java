package eu.sytanor.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Object written as {"id": value}, e.g. a filter on the id of a related resource.
 */
public class IdentifiedObject<T> implements Parcelable {
    private T id;

    @SuppressWarnings("unchecked")
    protected IdentifiedObject(Parcel in) {
        this.id = (T) in.readValue(IdentifiedObject.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
    }

    public static final Creator<IdentifiedObject> CREATOR = new Creator<IdentifiedObject>() {
        @Override
        public IdentifiedObject createFromParcel(Parcel source) {
            return new IdentifiedObject(source);
        }

        @Override
        public IdentifiedObject[] newArray(int size) {
            return new IdentifiedObject[size];
        }
    };
}
