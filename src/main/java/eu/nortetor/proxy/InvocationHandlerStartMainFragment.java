/*
 * A proxy handler that picks the main fragment: when the user has at least one task it returns a
 * new TaskListVerticalFragment; otherwise it calls the intercepted method on the activity and
 * returns the Fragment that call produces.
 */
package eu.nortetor.proxy;

import android.app.Activity;
import android.support.v4.app.Fragment;

import eu.nortetor.db.DatabaseManager;
import eu.nortetor.library.model.User;
import eu.nortetor.tasks.TaskListVerticalFragment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class InvocationHandlerStartMainFragment implements InvocationHandler {

    Activity mActivity;

    User mUser;

    public InvocationHandlerStartMainFragment(Activity activity, User user) {
        mActivity = activity;
        mUser = user;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        android.support.v4.app.Fragment mTempFragment = null;
        // The method is invoked on mActivity with no arguments, so it must be a no-argument
        // activity method that returns a support Fragment.
        if (IsTaskListVerticalEmpty())
            mTempFragment = (android.support.v4.app.Fragment) method.invoke(mActivity);
        else
            mTempFragment = new TaskListVerticalFragment();
        return mTempFragment;
    }

    /**
     * Returns true when the user or its TransUser is null, so a missing user falls back to the
     * activity's own fragment.
     */
    private boolean IsTaskListVerticalEmpty() {
        if ((mUser != null) && (mUser.getTransUser() != null)) {
            if (DatabaseManager.getInstance().getDBOrder().checkIfUserHaveATask(mUser.getTransUser().getIdTransUser()))
                return false;
        }

        return true;
    }
}
