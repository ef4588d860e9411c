package eu.sytanor.objects.mongo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mongo range operator ($gt, $gte, $lt, $lte), written by MongoRangeOperatorJsonSerializer.
 */
public class MongoRangeOperator<T extends Number> implements Parcelable {
    private T greaterThan;
    private T greaterThanOrEqual;
    private T lessThan;
    private T lessThanOrEqual;

    @SuppressWarnings("unchecked")
    protected MongoRangeOperator(Parcel in) {
        ClassLoader loader = MongoRangeOperator.class.getClassLoader();
        this.greaterThan = (T) in.readValue(loader);
        this.greaterThanOrEqual = (T) in.readValue(loader);
        this.lessThan = (T) in.readValue(loader);
        this.lessThanOrEqual = (T) in.readValue(loader);
    }

    public T getGreaterThan() {
        return greaterThan;
    }

    public T getGreaterThanOrEqual() {
        return greaterThanOrEqual;
    }

    public T getLessThan() {
        return lessThan;
    }

    public T getLessThanOrEqual() {
        return lessThanOrEqual;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(greaterThan);
        dest.writeValue(greaterThanOrEqual);
        dest.writeValue(lessThan);
        dest.writeValue(lessThanOrEqual);
    }

    public static final Creator<MongoRangeOperator> CREATOR = new Creator<MongoRangeOperator>() {
        @Override
        public MongoRangeOperator createFromParcel(Parcel source) {
            return new MongoRangeOperator(source);
        }

        @Override
        public MongoRangeOperator[] newArray(int size) {
            return new MongoRangeOperator[size];
        }
    };
}
