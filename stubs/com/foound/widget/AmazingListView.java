// Stand-in for AmazingListView (com.foound.widget), written from the app's calls: a ListView that
// draws the header of the first visible row's section pinned at its top, pushed up by the next section.
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {
    private View header;
    private boolean headerVisible;
    private AmazingAdapter adapter;

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        header = view;
        // The header lies over the rows; a fading edge would show through it.
        setFadingEdgeLength(0);
        requestLayout();
    }

    /** Takes an AmazingAdapter, which then hears this list's scrolling. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = (AmazingAdapter) adapter;
        setOnScrollListener(this.adapter);
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            measureChild(header, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Shows the header of the section holding the first visible position. When the next section
     * starts on the following row and that row reaches the header, the header moves up and fades.
     */
    void configureHeaderView(int position) {
        if (header == null || adapter == null) {
            return;
        }
        int section = adapter.getSectionForPosition(position);
        headerVisible = position >= 0 && position < adapter.getCount() && section >= 0;
        if (headerVisible) {
            int height = header.getMeasuredHeight();
            int y = 0;
            int alpha = 255;
            View first = getChildAt(0);
            if (first != null && height > 0 && first.getBottom() < height
                    && adapter.getPositionForSection(section + 1) == position + 1) {
                y = first.getBottom() - height;
                alpha = 255 * first.getBottom() / height;
            }
            adapter.configurePinnedHeader(header, position, alpha);
            header.layout(0, y, header.getMeasuredWidth(), y + height);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && headerVisible) {
            canvas.save();
            canvas.translate(header.getLeft(), header.getTop());
            header.draw(canvas);
            canvas.restore();
        }
    }
}
