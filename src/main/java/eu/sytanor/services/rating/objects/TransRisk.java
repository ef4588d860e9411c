package eu.sytanor.services.rating.objects;

import com.google.gson.annotations.SerializedName;

/**
 * Risk of trading with a company: {"risk_level": "low"}.
 */
public class TransRisk {

    @SerializedName("risk_level")
    private String mRiskLevel;

    public String getRiskLevel() {
        return mRiskLevel;
    }
}
