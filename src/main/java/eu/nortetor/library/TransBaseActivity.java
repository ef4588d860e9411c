package eu.nortetor.library;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.dorrario.Log.TransLogger;
import eu.nortetor.R;
import eu.nortetor.menu.MainMenuFragment;
import eu.nortetor.profile.vehicles.VehicleAddFragment;
import eu.nortetor.tasks.TaskConfirmationFragment;
import eu.nortetor.tasks.TaskProblem;
import eu.nortetor.tracking.GPSDataCollectorService;

import java.util.List;
import java.util.UUID;

/**
 * Base activity class. Application activities extendeds about this activity.
 * This class has additional features for the application.
 */
public abstract class TransBaseActivity extends AppCompatActivity implements IController, TransFragment.KeyboardEvents {

    /**
     * progress bar on the top of view.
     */
    protected ProgressBar mProgressBar;


    /**
     * fragment to switch to, restored from the saved instance state.
     */
    protected Fragment fragmentToSwitch;


    /**
     * Set by the first back press on the last stack entry. A second press while it is still set
     * exits the app. Any navigation clears it.
     */
    protected boolean readyExit = false;

    protected MainMenuFragment mMainMenuFragment;

    /**
     * Random tag per activity instance. TransFragmentActivity.onStop cancels REST requests
     * carrying this tag.
     */
    protected String requestsTag = UUID.randomUUID().toString();

    /**
     * Created with the activity, so posted work runs on the UI thread.
     */
    protected final Handler mHendler = new Handler();

    protected int idFragmentToSwitch = R.id.flNorteTorMainContent;

    /**
     * This method will be invoked when the content view fragment will
     * to show the progress spinner (on or off)
     *
     * @param value the flag that indicated if spinner will visible or not
     */
    @Override
    public void setIndeterminate(final boolean value) {
        // Posted so callers on any thread can toggle the spinner. The colour filter is reapplied
        // on every call.
        mHendler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#f78c26"), PorterDuff.Mode.SRC_IN);
                    mProgressBar.setIndeterminate(value);
                }
            }
        });
    }

    /**
     * This method will be invoked when the content view fragment will
     * to switch from percent to indeterminate mode
     *
     * @param value the progress value
     */
    @Override
    public void setLoaderProgress(int value) {
        // Touches the bar directly, so callers must be on the UI thread. A value of 100 or more
        // resets progress to 0 for the next run.
        if (mProgressBar != null) {
            mProgressBar.setProgress(value);
            mProgressBar.setIndeterminate(false);
            if (value >= 100)
                mProgressBar.setProgress(0);
        }
    }


    /**
     * Get the progress bar view at the divice screen top.
     *
     * @return the progress bar object
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Support for save current activity state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the class name is saved. TransFragmentActivity restores it through
        // getFragmentByClssName, which recreates only three fragment types.
        String activeFragment = getActiveFragmentClassName();
        outState.putString("FRAGMENT_BUNDLE_CALSS_NAME", activeFragment);

    }

    @Override
    protected void onResume() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any notifications posted under these two ids whenever an activity comes to the
        // front.
        mNotificationManager.cancel(321654);
        mNotificationManager.cancel(1654984);
        super.onResume();
        // Runs after super.onResume. Guest accounts are redirected to the guest activity, and this
        // one finishes.
        launchGuestUserActivity();
    }

    /**
     * This method start Guest user activity if user is guest.
     */
    protected void launchGuestUserActivity() {
        AccountManager accountManager = AccountManager.get(this);
        if (AuthConstants.isCurrentAccountGuest(accountManager)) {
            Intent intent = new Intent(this, NorteTorGuestUserActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This method support switch content of activities.
     *
     * @param fragment the fragment class to switch to
     * @return true if the switch succeeded
     */
    @Override
    public boolean switchContent(Fragment fragment) {
        boolean result = false;
        try {
            // The tag is the lowercased class name. checkFragmentIsVisible looks fragments up by
            // the same rule, so both must change together.
            String tagName = fragment.getClass().getName().toLowerCase();

            // Records the last navigation in crash reports. The other key is cleared so only the
            // latest kind of navigation shows.
            Crashlytics.setString("LastSwitchContent", tagName);
            Crashlytics.setString("LastReplaceContent", "");

            // If an entry with this tag is already on the back stack, it is popped back to (kept,
            // not removed) and the passed instance is discarded. Otherwise the new fragment
            // replaces the content and is pushed.
            boolean isExist = getSupportFragmentManager().popBackStackImmediate(tagName, 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (!isExist) {

                fragmentManager.beginTransaction()
                        .replace(idFragmentToSwitch, fragment, tagName)
                        .addToBackStack(tagName)
                        .commitAllowingStateLoss();
            }

            if (mMainMenuFragment != null) {
                if (mMainMenuFragment.isDrawerOpen()) {
                    mMainMenuFragment.closeMenu();

                }
            }

            readyExit = false;
            result = true;
        } catch (IllegalStateException e) {
            TransLogger.getLogger().e("IGNORED");
            TransLogger.getLogger().e(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
            TransLogger.getLogger().e(e);
        }
        return result;
    }

    @Override
    public void replaceContent(Fragment fragment) {
        String tagName = fragment.getClass().getName().toLowerCase();

        Crashlytics.setString("LastSwitchContent", "");
        Crashlytics.setString("LastReplaceContent", tagName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Pops the current entry before pushing the new one, so the new fragment takes its place
        // and the stack does not grow.
        fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(idFragmentToSwitch, fragment, tagName);
        fragmentTransaction.addToBackStack(tagName);
        fragmentTransaction.commitAllowingStateLoss();

        if (mMainMenuFragment != null) {
            if (mMainMenuFragment.isDrawerOpen()) {
                mMainMenuFragment.closeMenu();

            }
        }

        readyExit = false;
    }

    /**
     * This method support switch content of activities with clean all previous fragments stack.
     *
     * @param fragment the fragment class to switch to
     * @return true if the switch succeeded
     */
    @Override
    public boolean switchContentAndPopStack(Fragment fragment) {
        boolean result = false;
        try {
            String tagName = fragment.getClass().getName().toLowerCase();
            // A null name with INCLUSIVE empties the whole back stack. The later commit() throws
            // after state is saved, which ends up in the IllegalStateException branch and returns
            // false.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(idFragmentToSwitch, fragment, tagName).addToBackStack(tagName).commit();

            if (mMainMenuFragment != null) {
                if (mMainMenuFragment.isDrawerOpen()) {
                    mMainMenuFragment.closeMenu();

                }
            }

            readyExit = false;
            result = true;
        } catch (IllegalStateException e) {
            TransLogger.getLogger().e("IGNORED");
            TransLogger.getLogger().e(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
            TransLogger.getLogger().e(e);
        }
        return result;
    }

    /**
     * This method will be invoked on back button press click on the device.
     */
    @Override
    public void onBackPressed() {

        // A size of 1 or less means only the first content fragment is left.
        final int stackSize = getSupportFragmentManager().getBackStackEntryCount();

        if (mMainMenuFragment != null) {
            if (mMainMenuFragment.isDrawerOpen()) {
                readyExit = false;
                mMainMenuFragment.closeMenu();
            } else if (stackSize > 1) {
                readyExit = false;
                getSupportFragmentManager().popBackStack();
            } else {
                // Double press to exit: the first press shows a toast, and the second stops the
                // GPS collector service and finishes every activity in the task.
                if (readyExit) {
                    Intent intent = new Intent(this, GPSDataCollectorService.class);
                    stopService(intent);
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    else
                        ActivityCompat.finishAffinity(this);
                } else {
                    Toast.makeText(this, R.string.confirmExit, Toast.LENGTH_LONG).show();
                }

                readyExit = true;
            }
        } else {
            if (stackSize > 1) {
                readyExit = false;
                getSupportFragmentManager().popBackStack();
            } else {
                if (readyExit) {
                    Intent intent = new Intent(this, GPSDataCollectorService.class);
                    stopService(intent);
                    // finishAffinity exists from API 16. ActivityCompat covers older devices.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        finishAffinity();
                    else
                        ActivityCompat.finishAffinity(this);
                } else {
                    Toast.makeText(this, R.string.confirmExit, Toast.LENGTH_LONG).show();
                }
                readyExit = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = ((NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE));
        // Removes the notification posted by onUserLeaveHint once the activity is destroyed.
        notificationManager.cancel(NotificationBuilder.NOTIFICATION_ID);
    }

    /**
     * This method will check if fragment with some `className` is added to fragment manager.
     * @param className the fragment class name
     * @return true of fragment added and not hidden. False in other case.
     */
    @Override
    public boolean checkFragmentIsVisible(Class<?> className) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment findFragment = fragmentManager.findFragmentByTag(className.getName().toLowerCase());
        // isVisible needs the fragment to be added, not hidden, and attached to a window.
        return findFragment != null && findFragment.isVisible();
    }

    /**
     * This method return current active Fragment.
     *
     * @return class name of the first visible fragment other than the main menu, or null
     */
    public String getActiveFragmentClassName() {
        String name = null;
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // Takes the first match in fragment manager order. The menu fragment is skipped so
                // the drawer never counts as the active content.
                if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() &&
                        fragment.getClass() != MainMenuFragment.class) {

                    name = fragment.getClass().getName();
                    break;

                }
            }
        }
        return name;
    }

    @Override
    protected void onUserLeaveHint() {
        // Called when the user leaves by choice, for example with Home. It posts the notification
        // that leads back to the app.
        NotificationBuilder notification = new NotificationBuilder(this);
        notification.send();
        super.onUserLeaveHint();
    }

    /**
     * Hide soft keyboard, which is shown due to edit text fields.
     */
    @Override
    public void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        View v = getCurrentFocus();
        // With no focused view there is no window token, so there is nothing to hide.
        if (v == null) {
            return;
        }
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Recreates only these three fragment types, and only when one of that type is not already
     * visible. Any other name, or null, gives null.
     */
    protected Fragment getFragmentByClssName(String fragmentClassName) {
        Fragment result = null;
        if (fragmentClassName != null) {
            if (fragmentClassName.equals(VehicleAddFragment.class.getName()) && !checkFragmentIsVisible(VehicleAddFragment.class)) {
                result = new VehicleAddFragment();
            }
            else if(fragmentClassName.equals(TaskProblem.class.getName()) && !checkFragmentIsVisible(TaskProblem.class)){
                result = new TaskProblem();
            }
            else if(fragmentClassName.equals(TaskConfirmationFragment.class.getName()) && !checkFragmentIsVisible(TaskConfirmationFragment.class)){
                result = new TaskConfirmationFragment();
            }
        }
        return result;
    }

    @Override
    public MainMenuFragment getMainMenuFragment() {
        return mMainMenuFragment;
    }
}
