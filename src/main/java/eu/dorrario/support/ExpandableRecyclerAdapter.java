/*
 * Lays out a list of sections, each a header followed by its items, where a section's items show
 * only while the user has expanded it by tapping the header. allItems keeps every section's full
 * item list. visibleItems holds the same sections with an empty list when collapsed or the full
 * list when expanded, and expandMap records which section indexes are expanded. Position math
 * walks visibleItems, counting one header row plus the visible items per section. setItems
 * replaces the data and collapses every section.
 */
package eu.dorrario.support;

import android.util.SparseBooleanArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Support class for expanding sections while keeping paging and "load more" views
 */
public abstract class ExpandableRecyclerAdapter<S, T> extends AmazingRecyclerAdapter {
    protected final List<Pair<S, List<T>>> allItems = new ArrayList<>();
    protected final List<Pair<S, List<T>>> visibleItems = new ArrayList<>();
    private final SparseBooleanArray expandMap = new SparseBooleanArray();

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isExpanded(int position) {
        return expandMap.get(position, false);
    }

    public void setItems(List<Pair<S, List<T>>> items) {
        allItems.clear();
        allItems.addAll(items);
        visibleItems.clear();
        expandMap.clear();
        for (Pair<S, List<T>> item : items) {
            visibleItems.add(new Pair<>(item.first, new ArrayList<T>()));
        }
        notifyDataSetChangedCatchException();
    }

    /**
     * Example: section A with 2 visible items and an empty section B give rows 0 (A header), 1 and
     * 2 (A items) and 3 (B header). getItem(2) finds A at index 1 and returns A's second item,
     * while a header position gives index -1 and null.
     */
    public final T getItem(int position) {
        int countWithHeaders = 0;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (position >= countWithHeaders && position <= countWithHeaders + visibleItems.get(i).second.size()) {
                int itemPositionInSection = position - countWithHeaders - 1;
                return itemPositionInSection >= 0 && itemPositionInSection <= visibleItems.get(i).second.size()
                        ? visibleItems.get(i).second.get(itemPositionInSection)
                        : null;
            }
            countWithHeaders += visibleItems.get(i).second.size() + 1;
        }
        return null;
    }


    @Override
    public int getPositionForSection(int section) {
        // The section is clamped into range; with no sections the loop never runs and 0 is
        // returned.
        if (section < 0) {
            section = 0;
        }
        if (section >= visibleItems.size()) {
            section = visibleItems.size() - 1;
        }
        int countWithHeaders = 0;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (section == i) {
                return countWithHeaders;
            }
            countWithHeaders += visibleItems.get(i).second.size() + 1;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section whose header-plus-items range contains the position, or -1 past the
        // last section; in the example above, position 3 gives 1.
        int countWithHeaders = 0;
        for (int i = 0; i < visibleItems.size(); i++) {
            if (position >= countWithHeaders && position <= countWithHeaders + visibleItems.get(i).second.size()) {
                return i;
            }
            countWithHeaders += visibleItems.get(i).second.size() + 1;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        final Object[] sections = new Object[visibleItems.size()];
        for (int i = 0; i < visibleItems.size(); i++) {
            sections[i] = visibleItems.get(i).first;
        }
        return sections;
    }

    @Override
    public int getDataItemsCount() {
        // Counts sections, not items.
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public int getItemCount() {
        // With no sections the count is 0 even when a loading flag is set.
        if (visibleItems == null || visibleItems.size() == 0) {
            return 0;
        }
        int sum = visibleItems.size();
        for (int i = 0; i < visibleItems.size(); i++) {
            sum += visibleItems.get(i).second.size();
        }
        sum += isLessToLoad() ? 1 : 0;
        return sum + (isMoreToLoad() ? 1 : 0);
    }

    public class ExpandableSectionViewHolder extends AmazingRecyclerAdapter.AmazingViewHolder {
        public ExpandableSectionViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleExpandedItems(getLayoutPosition());
                }
            });
        }

        private void toggleExpandedItems(int sectionLayoutPosition) {
            int sectionPosition = getSectionForPosition(sectionLayoutPosition);
            if (isExpanded(sectionPosition)) {
                collapseItems(sectionPosition, sectionLayoutPosition);
                expandMap.delete(sectionPosition);
            } else {
                expandItems(sectionPosition, sectionLayoutPosition);
                expandMap.put(sectionPosition, true);
            }
            // Rebinds the header so it can show the new state read through isExpanded.
            notifyItemChanged(getPositionForSection(sectionPosition));
        }

        private void expandItems(int sectionPosition, int sectionLayoutPosition) {
            Pair<S, List<T>> section = allItems.get(sectionPosition);
            // The visible list becomes the same list object as in allItems, not a copy.
            visibleItems.get(sectionPosition).second = section.second;
            notifyItemRangeInserted(sectionLayoutPosition + 1, section.second.size());
        }

        private void collapseItems(int sectionPosition, int sectionLayoutPosition) {
            int itemsRemoved = visibleItems.get(sectionPosition).second.size();
            // A new empty list is assigned rather than clearing the old one. While expanded, that
            // list is the one held in allItems, and clearing it would lose the section's items.
            visibleItems.get(sectionPosition).second = new ArrayList<>();
            notifyItemRangeRemoved(sectionLayoutPosition + 1, itemsRemoved);
        }
    }

    /**
     * Fields are public and mutable; expand and collapse reassign second in place.
     */
    public static class Pair<F, S> {
        public F first;
        public S second;

        public Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }
    }
}
