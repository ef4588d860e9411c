package eu.sytanor.services.offers.objects.loadslist.embedded.loads.value;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A measure of a load: {"value": 24, "unit": "t"}.
 */
@Deprecated
public class Value
        implements Parcelable
{
    private float value;
    private String unit;

    public float getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeFloat(this.value);
        dest.writeString(this.unit);
    }

    public Value()
    {
    }

    private Value(Parcel in)
    {
        this.value = in.readFloat();
        this.unit = in.readString();
    }

    public static final Creator<Value> CREATOR = new Creator<Value>()
    {
        @Override
        public Value createFromParcel(Parcel source)
        {
            return new Value(source);
        }

        @Override
        public Value[] newArray(int size)
        {
            return new Value[size];
        }
    };
}
