/*
 * Carries one SMS (phone number, text, direction) as a Parcelable so it can travel as an Intent
 * extra to SmsService. Fields are public, and the parcel constructor reads them in the same order
 * writeToParcel writes them.
 */
package eu.nortetor.sms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class for moving Sms messages in Sms services
 */
public class TransSms implements Parcelable {

    public TransSms(String number, String message, SMSDirection direction) {
        this.number = number;
        this.message = message;
        this.direction = direction;
    }
    /**
     * A null parcel leaves all three fields null.
     */
    public TransSms(Parcel parcel){
        if(parcel!= null){
            this.number = parcel.readString();
            this.message = parcel.readString();
            this.direction = SMSDirection.getByInt(parcel.readInt());
        }

    }

    public String number;
    public String message;
    public SMSDirection direction;




    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if(dest != null){
            dest.writeString(this.number);
            dest.writeString(this.message);
            // The direction must be set before parceling, since its int value is written
            // unconditionally.
            dest.writeInt(this.direction.getValue());
        }
    }

    public static Creator CREATOR = new Creator(){

        @Override
        public Object createFromParcel(Parcel source) {
            return new TransSms(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new TransSms[size];
        }
    };
}
