/*
 * Holds one page of clustered load results as Gson reads it from JSON: the same paging counts and
 * links as the plain load pages, plus the cluster list.
 */
package eu.sytanor.services.offers.objects.load;

import com.google.gson.annotations.SerializedName;

import eu.sytanor.objects.RelativeObject;

import java.util.List;

public class ClusterLoadsResponse {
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
    /**
     * Stays null when the response has no loads_geo_clusters key.
     */
    @SerializedName("loads_geo_clusters")
    public List<LoadGeoCluster> loadsGeoClusters;
}
