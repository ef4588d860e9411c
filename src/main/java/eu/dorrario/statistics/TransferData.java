/*
 * Holds a mutable pair of long counts, one for data received and one for data transmitted, set by
 * the constructor and changeable through setters.
 */
package eu.dorrario.statistics;

public class TransferData {
    private long mReceived;
    private long mTransmit;

    public TransferData(long received, long transmit){
        mReceived = received;
        mTransmit = transmit;
    }

    public long getReceived() {
        return mReceived;
    }

    public void setReceived(long received) {
        this.mReceived = received;
    }

    public long getTransmit() {
        return mTransmit;
    }

    public void setTransmit(long transmit) {
        this.mTransmit = transmit;
    }

}
