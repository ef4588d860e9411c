/*
 * Gson model of a company's ratings: the payer rate, the carrier rate and the period string they
 * cover, each read by its JSON key.
 */
package eu.sytanor.services.rating.objects;

import com.google.gson.annotations.SerializedName;

public class Ratings {

    @SerializedName("payer_rate")
    private Rate mPayerRate;
    @SerializedName("carrier_rate")
    private Rate mCarrierRate;
    @SerializedName("period")
    private String mRtingsPeriod;

    public Rate getPayerRate() {
        return mPayerRate;
    }

    public Rate getCarrierRate() {
        return mCarrierRate;
    }
}
