package eu.sytanor.objects;

import java.util.ArrayList;

/**
 * Several links of one relation, read from a JSON array of {id, href}.
 */
public class MultipleRelativeObject<T> extends ArrayList<RelativeObject<T>> {
}
