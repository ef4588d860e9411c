/*
 * Base for activities that host the main-menu drawer and a content fragment. onCreate installs the
 * main layout, finds the menu fragment and binds it to the drawer. On recreation, it turns the
 * fragment class name saved by TransBaseActivity into a fresh fragment in fragmentToSwitch, which
 * subclasses can show.
 */
package eu.nortetor.library;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.WindowManager;

import eu.dorrario.statistics.NorteTorStatistics;
import eu.jalrefen.rest.RestRequest;
import eu.nortetor.R;
import eu.nortetor.menu.MainMenuFragment;

public abstract class TransFragmentActivity extends TransBaseActivity {
    /**
     * This method call child activity ot init base activity related objects.
     *
     * @param savedInstanceState saved activity state, or null
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize the window when the soft keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_main);
        // The layout must contain the menu fragment and the drawer under these ids, because the
        // results are used without a null check.
        mMainMenuFragment = (MainMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fNorteTorMainMenu);
        mMainMenuFragment.setUp(R.id.fNorteTorMainMenu, (DrawerLayout) findViewById(R.id.dlNorteTor));

        if (savedInstanceState != null) {
            String fragmentClassName = savedInstanceState.getString("FRAGMENT_BUNDLE_CALSS_NAME");
            // The result is null when no name was saved, when the class is not one of the three
            // the base activity recreates, or when that fragment is already visible.
            fragmentToSwitch = getFragmentByClssName(fragmentClassName);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setSupportProgressBarIndeterminateVisibility(false);
        NorteTorStatistics.addActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pending REST requests carrying this activity's random requestsTag are cancelled on every
        // stop, not only on destroy.
        RestRequest.getInstance().cancelRequestsByTag(requestsTag);
        NorteTorStatistics.addActivityStop(this);
    }

}
