package eu.sytanor.services.offers.objects.sorting;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention: the constants are inlined, and the annotation is gone after compiling.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SortOrder {
    /**
     * Define sort order
     * "It should be an integer equal to 1 (ascending - asc) or -1 (descending - desc)"
     */
    int ASC = 1;
    int DESC = -1;
}
