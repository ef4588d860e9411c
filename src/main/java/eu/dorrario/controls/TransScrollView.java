package eu.dorrario.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView that can bring a view nested at any depth inside it into sight.
 */
public class TransScrollView extends ScrollView {

    public TransScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls so that the top of the given descendant is at the top of this view. A view that is
     * not inside this one is ignored.
     */
    public void scrollToDeepChild(View child) {
        int top = 0;
        View view = child;
        // Adds up the tops of the view and of each parent up to this scroll view.
        while (view != null && view != this) {
            top += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        if (view == this) {
            smoothScrollTo(0, top);
        }
    }
}
