package eu.dorrario.welcome_screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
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


    private Typeface mFont = null;
    private FrameLayoutHolder mUnused;
    private WelcomePageContent mContent;



    public WelcomePageContent getContent(){
        return mContent;
    }

    /**
     * The reference is stored as given, so the caller and the fragment share the same object.
     */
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
        // Content is held only in a field, so a fragment the framework recreates through the
        // no-argument constructor has null mContent until setContent is called.
        WelcomePageFragment pageFragment = new WelcomePageFragment();
        pageFragment.setContent(content);
        return pageFragment;
    }
}
