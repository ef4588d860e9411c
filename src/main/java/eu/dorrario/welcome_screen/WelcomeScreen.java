package eu.dorrario.welcome_screen;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.dorrario.R;

/**
 * Full-screen dialog that pages through the given welcome pages; back closes it.
 */
public class WelcomeScreen extends DialogFragment {
    private static final String TAG = "WELCOME_SCREEN";
    private static final String ARG_PAGES = "welcome_screen_pages";

    public static void show(WelcomePageContent[] pages, FragmentManager fragmentManager) {
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_PAGES, pages);
        WelcomeScreen screen = new WelcomeScreen();
        screen.setArguments(args);
        screen.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.WelcomeScreenTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_screen, container, false);
        Parcelable[] pages = getArguments().getParcelableArray(ARG_PAGES);
        // The pages are fragments inside this dialog, so they belong to its child manager.
        new WelcomePageAdapter(getChildFragmentManager(), pages, (ViewPager) view.findViewById(R.id.welcomeScreenPager));
        return view;
    }
}
