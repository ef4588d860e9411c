package eu.sytanor.services.companies.filter;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Company search filter, sent as its JSON text (toString): {"name": "..."} matches companies
 * whose legal or short name contains the text.
 */
public class CompanyFilter {
    @SerializedName("name")
    private String name;

    public CompanyFilter(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
