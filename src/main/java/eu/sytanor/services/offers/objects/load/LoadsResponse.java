/*
 * Holds one page of loads as Gson reads it from JSON, with the same paging counts and navigation
 * links as the other page responses.
 */
package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LoadsResponse {
    // Has no annotation, so it binds to the JSON key loads and stays null when that key is absent.
    public List<Load> loads;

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
