/*
 * Base fragment that ties each screen to its host activity and to shared app services. On attach
 * it requires the activity to implement IController and keeps it as the controller. On create it
 * points the activity's logo button at this fragment's click handler. Between resume and pause it
 * is registered on the default EventBus, so network-state events refresh the bottom no-internet
 * bar only while the fragment is in the foreground. Start and click events are reported to
 * statistics.
 */
package eu.nortetor.library;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.TransBottomNoInternetInfoLayout;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.nortetor.R;
import eu.nortetor.eventbus.EventNetworkStateChanged;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment base class. Application fragments extends about this class.
 */
public class TransFragment extends Fragment implements View.OnClickListener{

    protected IController mActivityController;


    /**
     * the view component of the fragment.
     */
    protected View rootView;


    protected Context mContext;




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The button belongs to the activity's layout, not this fragment's view. Each newly
        // created fragment therefore replaces the listener with itself, and the last one created
        // wins. A layout without the button is skipped.
        ImageButton menuButton  = (ImageButton) getActivity().findViewById(R.id.actionbar_logo);

        if(menuButton != null) {
            menuButton.setOnClickListener(this);
            menuButton.setBackgroundResource(R.drawable.menu_button_drawable);
        }
    }



    /**
     * This method will be invoked when the fragment will be attached to activity.
     * Fragment must be supported custom IController
     *
     * @param activity the activity fragment will be attached
     */
    @Override
    public void onAttach(Context activity) {
        mContext = getActivity();
        super.onAttach(activity);

        // The cast enforces that the host implements IController. Any other host fails attach with
        // a ClassCastException naming the activity, after the original exception is logged.
        try {
            mActivityController = (IController) activity;
        } catch (ClassCastException e) {
            TransLogger.getLogger().e(e);
            throw new ClassCastException(activity.toString()
                    + " must implement IController");
        }
    }

    public interface KeyboardEvents {
        void hideSoftKeyboard();
    }

    public interface OnTaskListChanged {
        void onTaskListChanged();
    }

    @Override
    public void onClick(View v){
        // Each click is recorded as the fragment class name, a dot, and the view's resource id
        // name. Subclasses that override onClick must call super to keep this record.
        if(getActivity() != null) {
            NorteTorStatistics.addButtonClickEvent(getActivity(), getClass().getName() + "." + TransUtility.getResourceIdName(v.getId()));
        }

    }

    public void setTitle(String title){
        if(getActivity() != null) {
            getActivity().setTitle(title);
        }
    }
    public void setTitle(int titleResId){
        if(getActivity() != null) {
            getActivity().setTitle(titleResId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        NorteTorStatistics.changeFragment(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bar is refreshed from the current connection state on every resume, because events
        // posted while paused are not received. Registration then lets later changes arrive
        // through onEventNetworkStateChanged.
        refreshInternetConnectionInfo(eu.dorrario.library.TransUtility.isConnectedToInternet(getContext()));
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This unregister pairs with the register in onResume. EventBus rejects registering the
        // same subscriber twice, so the two calls must stay in these matching callbacks.
        EventBus.getDefault().unregister(this);
    }

    public void setFirstFocus(final EditText edittext) {
        if(edittext == null)
            return;
        // Posting defers the work until the field's message queue runs it. The focus, clear and
        // refocus steps, with the cursor moved to the end of the text, make the field hold focus
        // before the keyboard is asked to show.
        edittext.post(new Runnable() {
            @Override
            public void run() {
                edittext.requestFocus();
                edittext.clearFocus();
                edittext.requestFocus();
                edittext.setSelection(edittext.getText().length());
                edittext.requestFocusFromTouch();
                if (getActivity() != null) {
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(edittext, 1);
                }
            }
        });
    }

    @Subscribe
    public void onEventNetworkStateChanged(EventNetworkStateChanged eventNetworkStateChanged) {
        refreshInternetConnectionInfo(eventNetworkStateChanged.connected);
    }

    private void refreshInternetConnectionInfo(boolean isConnected)
    {
        // getActivity() is used without a null check, so this must only run while attached. That
        // holds when it is called from onResume or from events received between resume and pause.
        TransBottomNoInternetInfoLayout internetInfo = (TransBottomNoInternetInfoLayout)getActivity().findViewById(R.id.tvBottomNoInternetInfo);
        if(internetInfo != null) {
            if (isConnected == false)
                internetInfo.show();
            else
                internetInfo.hide();
        }
    }
}
