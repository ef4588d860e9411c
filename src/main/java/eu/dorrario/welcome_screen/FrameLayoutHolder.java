package eu.dorrario.welcome_screen;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of a welcome page: holds the page's content layout.
 */
public class FrameLayoutHolder extends FrameLayout {

    public FrameLayoutHolder(Context context) {
        super(context);
    }
}
