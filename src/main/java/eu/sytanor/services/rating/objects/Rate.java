package eu.sytanor.services.rating.objects;

import com.google.gson.annotations.SerializedName;

/**
 * A company's rates in one role over the period: {"average": 4.5, "count": 12}.
 */
public class Rate {

    @SerializedName("average")
    private float mAverage;
    @SerializedName("count")
    private int mCount;

    public float getAverage() {
        return mAverage;
    }

    public int getCount() {
        return mCount;
    }
}
