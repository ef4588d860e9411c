package eu.sytanor.services.companies.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;

import java.util.List;

/**
 * One page of companies. CompaniesServiceTypeAdapterFactory moves "_embedded.companies" and the
 * paging links of "_links" to the top level before binding.
 */
public class CompaniesResponse {
    public List<Companies> companies;

    @SerializedName("total_items")
    public int totalItems;
    public int page;
    @SerializedName("page_count")
    public int pageCount;
    @SerializedName("page_size")
    public int pageSize;
    public RelativeObject<String> first;
    public RelativeObject<String> last;
    public RelativeObject<String> next;
    public RelativeObject<String> prev;
}
