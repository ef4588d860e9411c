/*
 * A ListView that shows a vertical strip of index labels beside a RecyclerView. Touching or
 * dragging over a label enlarges it and scrolls the RecyclerView so that label's target item is at
 * the top. showSideScroller first trims the adapter's backing list through recalculate, so only as
 * many labels as fit the height remain, then installs the adapter and shows the strip; with fewer
 * than 5 entries it hides the strip. mSavedPosition carries the highlighted row from one touch
 * event to the next, with -1 meaning none. initIndexer must run before the first touch, and an
 * orientation change empties the adapter.
 */
package eu.dorrario.controls;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.dorrario.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SideScrollAlphabetIndexer extends ListView implements View.OnTouchListener {

    /**
     * Multiplies by the display density and adds 0.5 before the int cast, so positive values round
     * to nearest: at density 2.625, 80dp gives 210.5, which truncates to 210 pixels.
     */
    public static int dpToPixels(Context context, float valueInDp)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (valueInDp * scale + 0.5f);
    }

    /**
     * Builds a SideScrollerAdapter from caller data; the indexer only stores the maker and returns
     * it from getAdapterMaker.
     */
    public interface IIndexAdapterMaker<E> {
        SideScrollerAdapter makeIndexAdapter(E data);
    }

    IIndexAdapterMaker mAdapterMaker;
    RecyclerView mRecyclerView;
    Activity mActivity;
    /**
     * Child row index that is currently enlarged by a touch, or -1 when no row is highlighted.
     */
    int mSavedPosition = -1;
    /**
     * Orientation seen last, compared in onConfigurationChanged so that only a real rotation
     * clears the adapter.
     */
    int mLastOrientation = -1;

    public SideScrollAlphabetIndexer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The context must be an Activity, because recalculate uses its window manager and
        // inflater; any other context throws ClassCastException here.
        mActivity = (Activity)context;
        mLastOrientation = context.getResources().getConfiguration().orientation;
    }

    /**
     * Must be called before touches arrive: onTouchDown casts mRecyclerView's layout manager to
     * LinearLayoutManager to scroll it.
     */
    public void initIndexer(RecyclerView rv, IIndexAdapterMaker maker)
    {
        mRecyclerView = rv;
        mAdapterMaker = maker;
        setOnTouchListener(this);
    }

    public IIndexAdapterMaker getAdapterMaker() {
        return mAdapterMaker;
    }

    /**
     * Trims the list in place so its entries fit the given height. A height of zero or less falls
     * back to this view's current height; while this view has no height, the list is left whole.
     * The list passed in is the adapter's backing list, so the adapter changes too.
     */
    public void recalculate(List<SideScrollerElement> list, int height) {
        if (height <= 0) {
            height = getHeight();
        }
        if (height <= 0) {
            return;
        }

        // Inflates one label with sample text and measures it, with the display size passed
        // straight to measure, to get the height of a single row.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        TextView view = (TextView) inflater.inflate(R.layout.alphabet_indexer_item, this, false);
        view.setText("A");
        Point p = new Point();
        display.getSize(p);
        view.measure(p.x, p.y);
        int h = view.getMeasuredHeight();

        // Integer division drops the remainder: a height of 600 with 48-pixel rows gives 12 rows.
        int maxScreenElements = height / h;

        if (list.size() > maxScreenElements) {
            // remove excess elements
            Collections.sort(list, new Comparator<SideScrollerElement>() {
                @Override
                public int compare(SideScrollerElement lhs, SideScrollerElement rhs) {
                    // Entries with position 0 sort last, and the rest sort by ascending element
                    // count, so the smallest sections are removed first and the position-0 entry
                    // is kept unless every entry must go. Example: positions 0, 5, 9 with counts
                    // 3, 1, 4 and room for 2 sort to 5, 9, 0, and the entry at position 5 is
                    // dropped.
                    return (lhs.position == 0) ? 1 : ((rhs.position == 0) ? -1 : lhs.elements - rhs.elements);
                }
            });
            int excessElements = list.size() - maxScreenElements;
            for (int i = 0; i < excessElements; i++) {
                // Each removal takes the current front of the sorted list, which holds the entry
                // with the lowest count left.
                list.remove(0); // remove index
            }
            // sort out by position
            Collections.sort(list, new Comparator<SideScrollerElement>() {
                @Override
                public int compare(SideScrollerElement lhs, SideScrollerElement rhs) {
                    // Restores ascending target position, so the labels that remain appear in list
                    // order.
                    return lhs.position - rhs.position;
                }
            });
        }
    }

    /**
     * Trims the installed adapter's own list; does nothing while no adapter is set.
     */
    public void recalculateCurrent(int height) {
        if (getAdapter() != null) {
            SideScrollerAdapter ad = (SideScrollerAdapter)getAdapter();
            List<SideScrollerElement> l = ad.getData();
            recalculate(l, height);
        }
    }

    // scroller animations
    private void selectAnimation(int position, int duration)
    {
        // Highlights a row by doubling its size, sliding it 80dp left of the strip, darkening its
        // text and making its background opaque; resetAnimation undoes each of these.
        TextView v = (TextView)getChildAt(position);
        v.setScaleX(2);
        v.setScaleY(2);
        v.setX(-dpToPixels(mActivity, 80));
        v.setTextColor(Color.rgb(0, 0, 0));
        v.getBackground().setAlpha(0xff);
    }
    private void resetAnimation(int position, int duration)
    {
        TextView v = (TextView)getChildAt(position);
        v.setScaleX(1);
        v.setScaleY(1);
        v.setX(0);
        v.setTextColor(Color.rgb(0xaa,0xaa,0xaa));
        v.getBackground().setAlpha(0);
    }

    /**
     * The touched row index is also the adapter index; that entry's position is the RecyclerView
     * item scrolled to the top with zero offset.
     */
    private void onTouchDown(int position) {
        selectAnimation(position, 200);
        mSavedPosition = position;

        SideScrollerAdapter adapter = (SideScrollerAdapter)getAdapter();
        int response_position = adapter.getData().get(position).position;

        LinearLayoutManager llm = (LinearLayoutManager)mRecyclerView.getLayoutManager();
        llm.scrollToPositionWithOffset(response_position, 0);
    }
    private void onTouchUp(int position) {
        // mSavedPosition may be -1 or past the current rows, so it is checked before any child is
        // read.
        if (position >= 0 && position < getChildCount()) {
            resetAnimation(position, 250);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no rows there is nothing to hit, so the touch is not consumed.
        if ((getChildCount() == 0) || (getChildAt(0) == null)) return false;

        final int action = event.getAction();
        float f = event.getY();
        // All rows are taken to be as tall as the first one: y = 130 with 48-pixel rows gives row
        // 2.
        int position = (int)(f/(getChildAt(0).getHeight()));
        // Leaving the strip resets the highlighted row and clears the saved position.
        if (position < 0 || position >= getChildCount()) {
            onTouchUp(mSavedPosition);
            mSavedPosition = -1;
            return false; // return false if it means off bounds of listview
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(position);
                break;
            case MotionEvent.ACTION_MOVE:
                // During a drag, the highlight moves and the list scrolls only when the finger
                // crosses into a different row.
                if (position != mSavedPosition) {
                    onTouchUp(mSavedPosition);
                    onTouchDown(position);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Any other action, such as ACTION_CANCEL, changes nothing but is still consumed.
                onTouchUp(mSavedPosition);
                break;
        }

        return true;
    }

    public void showSideScroller(SideScrollerAdapter adapter) {
        if (adapter == null || adapter.getCount() < 5) { // if has less than 5 elements then do not display scroller
            hideSideScroller();
        } else {
            // A height of -1 makes recalculate use this view's current height.
            showSideScroller(adapter, -1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing also empties the list behind the adapter, so the strip shows no rows until new
        // data is set.
        if (newConfig.orientation != mLastOrientation) {
            mLastOrientation = newConfig.orientation;
            SideScrollerAdapter ad = (SideScrollerAdapter) getAdapter();
            if (ad != null) {
                ad.clear();
            }
        }
    }

    /**
     * The list is trimmed before setAdapter, so getView divides the height by the trimmed count. A
     * null adapter skips trimming, and the strip is still shown.
     */
    public void showSideScroller(SideScrollerAdapter adapter, int height) {
        if ((adapter != null)) {
            List<SideScrollerElement> l = adapter.getData();
            recalculate(l, height);
        }
        setAdapter(adapter);
        layoutChildren();
        setVisibility(View.VISIBLE);
    }
    public void hideSideScroller() {
        setVisibility(View.GONE);
    }

    /**
     * mData is the same list that was passed to ArrayAdapter, so trimming it or calling clear
     * affects both.
     */
    public static class SideScrollerAdapter extends ArrayAdapter<SideScrollerElement> {

        private final Context mContext;
        private final List<SideScrollerElement> mData;

        public List<SideScrollerElement> getData() {
            return mData;
        }

        public SideScrollerAdapter(Context context, int textViewResourceId, List<SideScrollerElement> objects) {
            super(context, textViewResourceId, objects);
            mContext = context;
            mData = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            TextView view = (TextView) inflater.inflate(R.layout.alphabet_indexer_item, parent, false);
            view.setText(mData.get(position).index);
            // Each row gets an equal share of the parent height through integer division: 600
            // pixels over 12 entries gives 50 pixels per row.
            int h = parent.getHeight()/mData.size();
            view.getLayoutParams().height = h;
            view.getBackground().setAlpha(0);

            return view;
        }

    }

    /**
     * index is the label text, position is the RecyclerView item to scroll to, and elements is the
     * section size used when trimming; compareTo orders by ascending elements.
     */
    public static class SideScrollerElement implements Comparable<SideScrollerElement> {
        public String index;
        public int position;
        public int elements;

        public SideScrollerElement(String t, int p) {
            index = t;
            position = p;
            elements = 0;
        }

        @Override
        public int compareTo(SideScrollerElement another) {
            return elements - another.elements;
        }
    }
}
