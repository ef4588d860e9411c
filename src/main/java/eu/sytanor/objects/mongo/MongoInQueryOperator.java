package eu.sytanor.objects.mongo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Mongo "$in" operator: { field: { $in: [a, b] } }.
 */
public class MongoInQueryOperator<T> implements Parcelable {
    @SerializedName("$in")
    private List<T> in;

    @SuppressWarnings("unchecked")
    protected MongoInQueryOperator(Parcel source) {
        this.in = new ArrayList<>();
        source.readList(this.in, MongoInQueryOperator.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(in);
    }

    public static final Creator<MongoInQueryOperator> CREATOR = new Creator<MongoInQueryOperator>() {
        @Override
        public MongoInQueryOperator createFromParcel(Parcel source) {
            return new MongoInQueryOperator(source);
        }

        @Override
        public MongoInQueryOperator[] newArray(int size) {
            return new MongoInQueryOperator[size];
        }
    };
}
