package eu.nortetor.profile;

import java.util.ArrayList;
import java.util.List;

/**
 * One titled section of a list, holding its items in order.
 */
public class ListSection<T> {

    private final String mTitle;
    private final List<T> mChildren = new ArrayList<>();

    public ListSection(String title) {
        mTitle = title;
    }

    /**
     * Returns the live list, so callers add the section's items to it directly.
     */
    public List<T> getChildren() {
        return mChildren;
    }
}
