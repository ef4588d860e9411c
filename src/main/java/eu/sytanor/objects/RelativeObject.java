package eu.sytanor.objects;

/**
 * Link to a related resource: its id and its href.
 */
public class RelativeObject<T> {
    public T id;
    public String href;
}
