package eu.sytanor.objects;

/**
 * Link whose id is itself an array, e.g. RelativeObjectArray&lt;List&lt;String&gt;&gt;.
 */
public class RelativeObjectArray<T> extends RelativeObject<T> {
}
