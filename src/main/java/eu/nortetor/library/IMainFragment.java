/*
 * Lets an implementer expose its main content fragment to callers.
 */
package eu.nortetor.library;

import android.support.v4.app.Fragment;

public interface IMainFragment {
    public Fragment getMainFragment();
}
