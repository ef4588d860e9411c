/*
 * Shows one welcome page by inflating the content's layout into a new FrameLayoutHolder. When a
 * font asset is named, it sets that typeface on every TextView in the inflated tree. newInstance
 * sets the content before any view exists. If the fragment is recreated without content,
 * onCreateView rebuilds it from the layout id and font name that onSaveInstanceState put in the
 * bundle.
 */
package eu.dorrario.welcome_screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.dorrario.R;

/**
 * User's views are inserted into fragment in runtime.
 */
public class WelcomePageFragment extends Fragment {
    private static final String TAG = "WELCOME_PAGE_FRAGMENT";
    private static final String SAVED_CONTENT_LAY = "welcome_screen_page_saved_content";
    private static final String SAVED_CONTENT_FONT = "welcome_screen_page_saved_font";
    private static final String SAVED_FUNCTION = "welcome_screen_page_saved_function";


    /**
     * Set in onCreateView just before setFont reads it.
     */
    private Typeface mFont = null;
    private FrameLayoutHolder mUnused;
    private WelcomePageContent mContent;



    public WelcomePageContent getContent(){
        return mContent;
    }

    public void setContent(WelcomePageContent content){
        mContent = content;
    }

    /**
     * Return new WelcomePageFragment with content.
     *
     * @param content
     * @return
     */
    public static WelcomePageFragment newInstance(WelcomePageContent content) {
        WelcomePageFragment pageFragment = new WelcomePageFragment();
        pageFragment.setContent(content);
        return pageFragment;
    }

    /**
     * Shows the page: its content layout inside a FrameLayoutHolder, with the page's font, when it
     * names one, on every TextView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved bundle is only used when no content was set, so content given to newInstance
        // wins. A bundle without these keys gives layout 0 and a null font, which makes an empty
        // page.
        if (mContent == null && savedInstanceState != null) {
            mContent = new WelcomePageContent(savedInstanceState.getInt(SAVED_CONTENT_LAY),
                    savedInstanceState.getString(SAVED_CONTENT_FONT));
        }
        FrameLayoutHolder holder = new FrameLayoutHolder(getActivity());
        // Layout id 0 skips inflation, so the holder is returned empty.
        if (mContent != null && mContent.getContentLayout() != 0) {
            // With attachToRoot true the views go straight into the holder, so setFont can walk
            // them from there.
            inflater.inflate(mContent.getContentLayout(), holder, true);
            if (mContent.getFontName() != null) {
                // If createFromAsset throws, the error is logged and the page keeps its default
                // fonts.
                try {
                    mFont = Typeface.createFromAsset(getActivity().getAssets(), mContent.getFontName());
                    setFont(holder);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Font " + mContent.getFontName() + " not loaded", e);
                }
            }
        }
        return holder;
    }

    /**
     * Walks the tree depth first: each TextView, including subclasses such as Button, gets mFont,
     * each ViewGroup passes the call to its children, and other views are left as they are.
     */
    private void setFont(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(mFont);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setFont(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With null content nothing is saved, and a later restore gives an empty page.
        if (mContent != null) {
            outState.putInt(SAVED_CONTENT_LAY, mContent.getContentLayout());
            outState.putString(SAVED_CONTENT_FONT, mContent.getFontName());
        }
    }
}
