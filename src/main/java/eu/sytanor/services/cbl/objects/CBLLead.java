/*
 * JSON body for sending a lead: company phone and name, a source id and a list of product ids,
 * under snake_case keys.
 */
package eu.sytanor.services.cbl.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CBLLead {

    @SerializedName("company_phone")
    private String companyPhone;

    @SerializedName("company_name")
    private String companyName;

    @SerializedName("lead_source_id")
    private int leadSourceId;

    @SerializedName("lead_products_id")
    private List<Integer> productsId;

    /**
     * The parameters come in a different order from the fields: phone, name, products, then source
     * id. The product list is stored as the same reference, so later changes to it show up when
     * the lead is serialized.
     */
    public CBLLead(String phoneNumber, String companyName, List<Integer> productsId, int leadSourceId) {
        this.companyPhone = phoneNumber;
        this.companyName = companyName;
        this.productsId = productsId;
        this.leadSourceId = leadSourceId;
    }
}
