// Stand-in for the messenger app's EventData (eu.transmessenger AIDL interface): the app's calls only;
// a Parcelable message that the app hands to the messenger's ISocketEventRemote.
package eu.transmessenger;

import android.os.Parcel;
import android.os.Parcelable;

public class EventData implements Parcelable {
    private String mType;
    private String mMsgText;
    private long mMsgTimeStamp;
    private String mMsgReceiverTransId;
    private int mMsgReceiverIdTransUser;
    private String mMsgReceiverName;
    private String mMsgReceiverSurname;
    private String mMsgSenderTransId;
    private int mMsgType;

    public EventData() {
    }

    private EventData(Parcel in) {
        mType = in.readString();
        mMsgText = in.readString();
        mMsgTimeStamp = in.readLong();
        mMsgReceiverTransId = in.readString();
        mMsgReceiverIdTransUser = in.readInt();
        mMsgReceiverName = in.readString();
        mMsgReceiverSurname = in.readString();
        mMsgSenderTransId = in.readString();
        mMsgType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mType);
        out.writeString(mMsgText);
        out.writeLong(mMsgTimeStamp);
        out.writeString(mMsgReceiverTransId);
        out.writeInt(mMsgReceiverIdTransUser);
        out.writeString(mMsgReceiverName);
        out.writeString(mMsgReceiverSurname);
        out.writeString(mMsgSenderTransId);
        out.writeInt(mMsgType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EventData> CREATOR = new Creator<EventData>() {
        @Override
        public EventData createFromParcel(Parcel in) {
            return new EventData(in);
        }

        @Override
        public EventData[] newArray(int size) {
            return new EventData[size];
        }
    };

    public String getmMsgText() {
        return mMsgText;
    }

    public String getmMsgReceiverTransId() {
        return mMsgReceiverTransId;
    }

    public void setmType(String type) {
        mType = type;
    }

    public void setmMsgText(String msgText) {
        mMsgText = msgText;
    }

    public void setmMsgTimeStamp(long msgTimeStamp) {
        mMsgTimeStamp = msgTimeStamp;
    }

    public void setmMsgReceiverTransId(String msgReceiverTransId) {
        mMsgReceiverTransId = msgReceiverTransId;
    }

    public void setmMsgReceiverIdTransUser(int msgReceiverIdTransUser) {
        mMsgReceiverIdTransUser = msgReceiverIdTransUser;
    }

    public void setmMsgReceiverName(String msgReceiverName) {
        mMsgReceiverName = msgReceiverName;
    }

    public void setmMsgReceiverSurname(String msgReceiverSurname) {
        mMsgReceiverSurname = msgReceiverSurname;
    }

    public void setmMsgSenderTransId(String msgSenderTransId) {
        mMsgSenderTransId = msgSenderTransId;
    }

    public void setmMsgType(int msgType) {
        mMsgType = msgType;
    }
}
