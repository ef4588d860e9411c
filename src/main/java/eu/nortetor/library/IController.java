/*
 * Operations fragments ask of their host: loader progress, replacing or switching content
 * fragments, the main menu fragment, hiding the keyboard, and checking a fragment class's
 * visibility.
 */
package eu.nortetor.library;

import android.support.v4.app.Fragment;

import eu.nortetor.menu.MainMenuFragment;

public interface IController {
	public void setLoaderProgress(int progress);
    public void setIndeterminate(boolean indeterminate);

    public void replaceContent(Fragment fragment);

    public boolean switchContent(Fragment fragment);
    public boolean switchContentAndPopStack(Fragment fragment);

    public MainMenuFragment getMainMenuFragment();

    public void hideSoftKeyboard();

    public boolean checkFragmentIsVisible(Class<?> fragment);
}
