package eu.sytanor.services.offers.objects.sorting;

/**
 * Common contract for sort criteria, so callers can set the direction without knowing the JSON
 * shape.
 */
public interface Sorting
{

    /**
     * get sort order dir
     *
     * @return {@link SortOrder#DESC} or {@link SortOrder#ASC}
     */
    int getSortOrder();

    /**
     * set sort order
     *
     * @param order {@link SortOrder#DESC} or {@link SortOrder#ASC}
     */
    void setSortOrder(@SortOrder int order);
}
