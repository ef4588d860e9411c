/*
 * Holds one page of offers as Gson reads it from JSON: the offers list, the paging counts, and
 * four navigation links.
 */
package eu.sytanor.services.offers.objects;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;
import eu.sytanor.services.offers.objects.load.Load;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class AllOffersResponse {
    @SerializedName("all_offers")
    public List<Load> allLoads;

    @SerializedName("total_items")
    public int totalItems;
    public int page;
    @SerializedName("page_count")
    public int pageCount;
    @SerializedName("page_size")
    public int pageSize;
    /**
     * These four links have no annotation, so Gson binds them to the JSON keys first, last, next
     * and prev. The paging counts are primitives and stay 0 when their key is absent.
     */
    public RelativeObject<String> first;
    public RelativeObject<String> last;
    public RelativeObject<String> next;
    public RelativeObject<String> prev;
}
