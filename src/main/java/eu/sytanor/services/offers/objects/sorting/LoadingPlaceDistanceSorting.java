/*
 * Builds a sort criterion that Gson turns into JSON of the form
 * {"loading_place_distance":{"coords":...,"order":n}}. The outer class and its nested
 * LoadingPlaceDistance both implement Sorting, and the outer getters and setters forward the order
 * to the nested object. For example, new LoadingPlaceDistanceSorting(SortOrder.DESC).toString()
 * yields {"loading_place_distance":{"order":-1}}, since Gson skips the null coords by default.
 */
package eu.sytanor.services.offers.objects.sorting;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class LoadingPlaceDistanceSorting
        implements Sorting
{
    @SerializedName("loading_place_distance")
    private LoadingPlaceDistance loadingPlaceDistance = new LoadingPlaceDistance();

    public LoadingPlaceDistanceSorting()
    {
    }

    public LoadingPlaceDistanceSorting(int sortOrder)
    {
        loadingPlaceDistance.setSortOrder(sortOrder);
    }

    public LoadingPlaceDistance getLoadingPlaceDistance()
    {
        return loadingPlaceDistance;
    }

    public void setLoadingPlaceDistance(LoadingPlaceDistance loadingPlaceDistance)
    {
        this.loadingPlaceDistance = loadingPlaceDistance;
    }

    @Override
    public int getSortOrder()
    {
        return getLoadingPlaceDistance().getSortOrder();
    }

    @Override
    public void setSortOrder(int sortOrder)
    {
        getLoadingPlaceDistance().setSortOrder(sortOrder);
    }

    @Override
    public String toString()
    {
        // A fresh Gson per call serializes this object, which is how the criterion becomes its
        // JSON text.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public static class LoadingPlaceDistance
            implements Sorting
    {
        @SerializedName("coords")
        private Coords coords;
        /**
         * Serialized under "order" and expected to hold SortOrder.ASC (1) or SortOrder.DESC (-1),
         * though nothing here rejects other ints.
         */
        @SerializedName("order")
        private int sortOrder;

        public Coords getCoords()
        {
            return coords;
        }

        public void setCoords(Coords coords)
        {
            this.coords = coords;
        }

        @Override
        public int getSortOrder()
        {
            return sortOrder;
        }

        @Override
        public void setSortOrder(int sortOrder)
        {
            this.sortOrder = sortOrder;
        }
    }
}
