package eu.dorrario.welcome_screen;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Handle data and create welcome pages
 */

public class WelcomePageAdapter extends FragmentStatePagerAdapter {
    Parcelable[] mData = null;
    android.support.v4.view.ViewPager mParentPager = null;

    /**
     * Constructor; also attaches this adapter to the parent pager.
     *
     * @param fm - FragmentManager
     */
    public WelcomePageAdapter(FragmentManager fm, Parcelable[] data, android.support.v4.view.ViewPager parentPager) {
        super(fm);
        mData = data;
        mParentPager = parentPager;
        // Fields are assigned before setAdapter because the pager may query getCount straight
        // away, which needs mData.
        mParentPager.setAdapter(this);
    }

    /**
     * Return a welcome page created by this adapter
     */
    @Override
    public Fragment getItem(int position) {
        // Every element of mData must be a WelcomePageContent, or this cast throws
        // ClassCastException.
        return WelcomePageFragment.newInstance((WelcomePageContent) mData[position]);
    }

    /**
     * Return number of pages
     */
    @Override
    public int getCount() {
        // A null data array throws here, so callers pass an empty array for no pages.
        return mData.length;
    }

    /**
     * Pages have no title
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

}
