/*
 * Base RecyclerView adapter that adds optional loading rows for paging, plus section headers, on
 * top of data supplied by subclasses. Subclasses map positions to sections and bind rows. This
 * class picks each row's view type and creates loading rows from the view given to
 * setCustomLoadMoreView. While binding, it asks the loading listener for the previous or next page
 * when the first or last row is a loading row. The flags mIsLessToLoad and mIsMoreToLoad add a
 * loading row at the top or bottom, and a subclass's getItemCount has to count those rows.
 */
package eu.dorrario.support;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import eu.dorrario.Log.TransLogger;

/**
 * Support class for hiding\showing sections and paging with loading view
 */
public abstract class AmazingRecyclerAdapter extends RecyclerView.Adapter<AmazingRecyclerAdapter.AmazingViewHolder> {

    public static final int PINNED_HEADER_GONE = 0;
    public static final int PINNED_HEADER_VISIBLE = 1;
    public static final int PINNED_HEADER_PUSHED_UP = 2;
    public static final int DEFAULT_PAGE = 1;
    /**
     * Both listeners are optional; with none set, section changes are ignored and loading rows
     * never change the page.
     */
    ISectionChangeListener mSectionChangeListener;
    ILoadingListener mLoadingListener;
    /**
     * Lowered by one before each loadPrev and raised by one before each loadNext, so the listener
     * receives the new page number.
     */
    private volatile int mPage = DEFAULT_PAGE;
    private int mPrevAdapterItemCount = 0;
    private View mCustomLoadMoreView;
    volatile boolean mIsMoreToLoad = false;
    volatile boolean mIsLessToLoad = false;

    public void setLoadingListener(ILoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setSectionChangeListener(ISectionChangeListener listener) {
        mSectionChangeListener = listener;
    }

    /**
     * The flag is written before getItemCount is read, so the count already reflects the change.
     * With 10 rows, turning it on makes the count 11 and position 10 is inserted; turning it off
     * makes the count 10 and position 10, where the loading row was, is removed.
     */
    public void setIsMoreToLoad(boolean moreToLoad) {
        if (mIsMoreToLoad != moreToLoad) {
            mIsMoreToLoad = moreToLoad;
            int itemCount = getItemCount();
            if (moreToLoad) {
                notifyItemInsertedCatchException(itemCount - 1);
            } else {
                notifyItemRemovedCatchException(itemCount);
            }
        }
    }

    /**
     * The top loading row is always position 0, so toggling inserts or removes only that position,
     * shifting every other row by one.
     */
    public void setIsLessToLoad(boolean lessToLoad) {
        if (mIsLessToLoad != lessToLoad) {
            mIsLessToLoad = lessToLoad;
            if (lessToLoad) {
                notifyItemInsertedCatchException(0);
            } else {
                notifyItemRemovedCatchException(0);
            }
        }
    }

    public boolean isMoreToLoad() {
        return mIsMoreToLoad;
    }

    public boolean isLessToLoad() {
        return mIsLessToLoad;
    }

    public int getPage() {
        return mPage;
    }

    protected void setPage(int page) {
        this.mPage = page;
    }

    /**
     * Example: if section 1 starts at position 4, position 3 gives PUSHED_UP and positions 0 to 2
     * give VISIBLE; a negative position or an empty adapter gives GONE.
     */
    public int getPinnedHeaderState(int position) {
        int state = PINNED_HEADER_VISIBLE;
        if (position < 0 || getItemCount() == 0) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1
                && position == nextSectionPosition - 1) {
            state = PINNED_HEADER_PUSHED_UP;
        }
        return state;
    }

    private void onLoadPrev() {
        if (mLoadingListener != null) {
            --mPage;
            mLoadingListener.loadPrev(mPage);
        }
    }

    private void onLoadNext() {
        if (mLoadingListener != null) {
            ++mPage;
            mLoadingListener.loadNext(mPage);
        }
    }

    private void onSectionChange(int position) {
        if (mSectionChangeListener != null) {
            mSectionChangeListener.configureHeaderView(position);
        }
    }

    public abstract void configurePinnedHeader(View headerView, int position, int alpha);

    public abstract int getDataItemsCount();

    public abstract int getPositionForSection(int section);

    public abstract int getSectionForPosition(int position);

    public abstract Object[] getSections();

    protected abstract boolean sectionChanged(int position);

    public boolean isLastItemInSection(int position) {
        return false;
    }

    protected static class ViewTypes {
        public static final int NORMAL = 0;
        public static final int LOADING = NORMAL + 1;
        public static final int SECTION = LOADING + 1;
    }

    public static class AmazingViewHolder extends RecyclerView.ViewHolder {
        public AmazingViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected abstract AmazingViewHolder onCreateAmazingViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindNormalViewHolder(AmazingViewHolder holder, int position);

    protected abstract void bindSectionHolder(AmazingViewHolder holder, int position);

    public void setCustomLoadMoreView(final View loadMoreView) {
        mCustomLoadMoreView = loadMoreView;
    }

    /**
     * Every LOADING row wraps the one view from setCustomLoadMoreView, so that view must be set
     * before a loading row is created.
     */
    @Override
    public final AmazingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ViewTypes.LOADING) {
            return new AmazingViewHolder(mCustomLoadMoreView);
        } else {
            return onCreateAmazingViewHolder(parent, viewType);
        }
    }

    /**
     * With a top loading row present, adapter position 1 is data position 0, so normal rows are
     * bound with positions that exclude that row.
     */
    private int getItemPosition(int position) {
        return isLessToLoad() ? position - 1 : position;
    }

    @Override
    public void onBindViewHolder(AmazingViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ViewTypes.NORMAL:
                bindNormalViewHolder(holder, getItemPosition(position));
                break;
            case ViewTypes.SECTION:
                bindSectionHolder(holder, getSectionForPosition(position));
                break;
        }
        // Each time the top or bottom loading row is bound, the page moves by one and the listener
        // is asked for it. The top check comes first, so a one-row adapter with both flags set
        // loads only the previous page.
        if (position == 0 && isLessToLoad()) {
            onLoadPrev();
        } else if (position == getItemCount() - 1 && isMoreToLoad()) {
            onLoadNext();
        }
        if (sectionChanged(position)) {
            onSectionChange(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The section-header check comes first, so a position that starts a section is a SECTION
        // row even when a loading flag also matches it.
        int viewType = ViewTypes.NORMAL;
        int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            viewType = ViewTypes.SECTION;
        } else if (position == getItemCount() - 1 && isMoreToLoad() ||
                position == 0 && isLessToLoad()) {
            viewType = ViewTypes.LOADING;
        }
        return viewType;
    }

    public interface ILoadingListener {

        void loadNext(int page);

        void loadPrev(int page);
    }

    public interface ISectionChangeListener {

        void configureHeaderView(int position);
    }

    /**
     * Each notify wrapper below calls the matching RecyclerView notification and logs any
     * exception instead of passing it to the caller.
     */
    public void notifyDataSetChangedCatchException() {
        try {
            notifyDataSetChanged();
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
    }

    public void notifyItemChangedCatchException(int position){
        try {
            notifyItemChanged(position);
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
    }

    public void notifyItemRemovedCatchException(int position){
        try {
            notifyItemRemoved(position);
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
    }

    public void notifyItemInsertedCatchException(int position){
        try {
            notifyItemInserted(position);
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
    }

    public void notifyItemRangeInsertedCatchException(int positionStart, int itemCount){
        try {
            notifyItemRangeInserted(positionStart, itemCount);
        }
        catch (Exception e){
            TransLogger.getLogger().e(e);
        }
    }

}
