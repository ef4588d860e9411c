/*
 * Runs the app's navigation drawer: a ListView with a header (avatar, user name and driven-vehicle
 * row), a footer, and a list of MainMenuItem entries that is rebuilt as either the logged-in or
 * the logged-out menu. The host activity must implement OnLogInOut and must call setUp with its
 * DrawerLayout before the drawer can open, close or sync its toggle. Between onStart and onStop
 * the fragment listens to the Constants singleton for the current user being set, updated or
 * changing picture, and to local sync broadcasts that refresh the Tasks count. A tap on list
 * position N runs the IOnSelectItem of entry N - 1, which switches content through
 * mActivityController, shows a dialog or calls back into the host.
 */
package eu.nortetor.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import eu.dorrario.controls.TransRoundedImageView;
import eu.dorrario.feedback.TransApptentive;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.nortetor.R;
import eu.nortetor.aboutApplication.AboutApplicationFragment;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.Vehicle;
import eu.nortetor.feedback.FeedbackFragment;
import eu.nortetor.laboratory.LaboratoryFragment;
import eu.nortetor.laboratory.ServerRequestTestFragment;
import eu.nortetor.library.IMainFragment;
import eu.nortetor.library.RxUtils;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.library.TransUtility;
import eu.nortetor.library.model.User;
import eu.nortetor.map.MapViewFragment;
import eu.nortetor.profile.ProfileFragment;
import eu.nortetor.proxy.InvocationHandlerStartMainFragment;
import eu.nortetor.server.Constants;
import eu.nortetor.settings.SettingsFragment;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.OnErrorThrowable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Class for Main menu.
 */
public class MainMenuFragment
        extends TransFragment
        implements ISyncResponse,
        Constants.IUpdateCurrentUser,
        Constants.IUserPictureChange,
        Constants.ISetUnsetCurrentUser,
        Response.Listener<Bitmap>,
        View.OnClickListener,
        Response.ErrorListener,
        User.IOnSetDrivenVehicle {

    /**
     * Tells the host why onLogOut was called; within this class only FromMenu is passed, from the
     * logged-in Log out entry.
     */
    public enum LogOutReason {
        FromMenu,
        FromAuthenticationError,
        FromAccountDelete
    }

    /**
     * Implemented by the host activity and checked in onAttach. onLogIn runs from a logged-out
     * header tap or from the Log in entry; onLogOut runs from the Log out entry.
     */
    public interface OnLogInOut {
        void onLogIn();
        void onLogOut(LogOutReason reason);
    }

    /**
     * Action run when a menu entry is chosen; each MainMenuItem carries one, and onItemSelected
     * calls it.
     */
    public interface IOnSelectItem {
        void onSelectItem();
    }

    /**
     * Bundle key under which onSaveInstanceState keeps the checked list position for onCreate to
     * restore.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Default shared preference flag, set once the user opens the drawer themselves; while it is
     * false, setUp opens the drawer on a fresh start.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * Login ids double as indexes into main_menu_login_items and main_menu_login_icons, so both
     * arrays need at least 14 entries. They are not list positions: entries are added in the id
     * order 0 to 8, then 13, 9, 10, 11, 12.
     */
    private static final int ACTION_LOGIN_TASKS = 0;
    private static final int ACTION_LOGIN_IMPORTANT_PLACES = 1;
    private static final int ACTION_LOGIN_CAR_PARKS = 2;
    private static final int ACTION_LOGIN_GAS_STATIONS = 3;
    private static final int ACTION_LOGIN_LOAD_UNLOAD = 4;
    private static final int ACTION_LOGIN_MESSAGES = 5;
    private static final int ACTION_LOGIN_MY_PROFILE = 6;
    private static final int ACTION_LOGIN_SETTINGS = 7;
    private static final int ACTION_LOGIN_ABOUT = 8;
    private static final int ACTION_LOGIN_LOG_OUT = 9;
    private static final int ACTION_LOGIN_EXIT = 10;
    private static final int ACTION_LOGIN_LABORATORY = 11;
    private static final int ACTION_LOGIN_SERVER_REQUEST = 12;
    private static final int ACTION_LOGIN_FEEDBACK = 13;

    /**
     * Logout ids index main_menu_logout_items and main_menu_logout_icons the same way; the highest
     * id used is 13, so both arrays need 14 entries. Ids 11 and 12 are never added to the logout
     * menu, and ids 1 to 4 come from addMapItems.
     */
    private static final int ACTION_LOGOUT_TASKS = 0;
    private static final int ACTION_LOGOUT_IMPORTANT_PLACES = 1;
    private static final int ACTION_LOGOUT_CAR_PARKS = 2;
    private static final int ACTION_LOGOUT_GAS_STATIONS = 3;
    private static final int ACTION_LOGOUT_LOAD_UNLOAD = 4;
    private static final int ACTION_LOGOUT_MESSAGES = 5;
    private static final int ACTION_LOGOUT_MY_PROFILE = 6;
    private static final int ACTION_LOGOUT_SETTINGS = 7;
    private static final int ACTION_LOGOUT_ABOUT = 8;
    private static final int ACTION_LOGOUT_LOG_IN = 9;
    private static final int ACTION_LOGOUT_EXIT = 10;
    private static final int ACTION_LOGOUT_LABORATORY = 11;
    private static final int ACTION_LOGOUT_SERVER_REQUEST = 12;
    private static final int ACTION_LOGOUT_FEEDBACK = 13;


    /**
     * Scratch slot reassigned before each MainMenuItem is built; every item keeps the listener it
     * was given, so later reassignments do not change earlier items.
     */
    private IOnSelectItem mOnSelectItem;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private OnLogInOut mLogInOutCallback;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * mDrawerLayout and mFragmentContainerView stay null until setUp runs; isDrawerOpen checks for
     * that, while closeMenu, openMenu and the drawer-dependent handlers assume setUp has already
     * run.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Looked up from the activity in onCreate and replaced by the inflated list in onCreateView;
     * selectItem skips it while it is null.
     */
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * List position to check and restore; 1 is the first entry after the header view, the Tasks
     * entry.
     */
    private int mCurrentSelectedPosition = 1;
    /**
     * True when created from saved state, which stops setUp from auto-opening the drawer.
     */
    private boolean mFromSavedInstanceState;
    private boolean mUserLearnedDrawer;
    /**
     * Set by setMenuLogin and cleared by setMenuLogout, so it reports which menu is built, not
     * whether Constants holds a user.
     */
    private boolean isUserLogged;

    private View mMainMenuHeaderView;
    private TextView headerTextView;
    /**
     * Last name written to the header; onUpdateCurrentUser compares against it to skip redundant
     * setText calls.
     */
    private String headerUsername;
    private TransRoundedImageView roundedImageHeader;
    private ToggleButton toggleButtonOn, toggleButtonOff;

    /**
     * Last avatar bitmap applied, either the default drawable or the one returned by the user's
     * getBitmap request.
     */
    private Bitmap bitmap;
    /**
     * Created in onCreate with this fragment as its ISyncResponse; registered for the local
     * broadcast action in onStart and unregistered in onStop.
     */
    private SynchResponseReceiver syncReceiver;
    private MainMenuAdapter mMainMenuAdapter;
    /**
     * Single list reused by both menu builders: each clears and refills it, so it holds only the
     * menu most recently built.
     */
    private ArrayList<MainMenuItem> mMenuList;
    /**
     * Last GPS dialog shown, kept so onPause can dismiss it.
     */
    private AlertDialog alert;

    /**
     * Vehicle-picture load started in onSetDrivenVehicle; onStop unsubscribes it so no result
     * reaches the views after the fragment stops.
     */
    private Subscription mSubscription;

    /**
     * Driven-vehicle row inside the header: picture, plate text and the container whose visibility
     * onSetDrivenVehicle switches.
     */
    private TransRoundedImageView ivMenuDrivenVehicle;
    private TextView tvMenuDrivenVehicle;
    private View llMenuDrivenVehicle;

    public MainMenuFragment() {
        // Required empty public constructor
    }


    /**
     * Dismisses the GPS alert whenever the fragment pauses, so the dialog does not stay attached
     * to a screen that is leaving the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(alert != null)
        {
            alert.dismiss();
        }
    }

    /**
     * Subscribes to the three Constants user events and the sync broadcast for as long as the
     * fragment is started; onStop removes the same four registrations, so every add here needs a
     * matching remove there.
     */
    @Override
    public void onStart() {
        super.onStart();





        Constants.getInstance().addSetUnsetCurrentUserEvent(this);
        Constants.getInstance().addUpdateCurrentUserEvent(this);
        Constants.getInstance().addCurrentUserPictureChangeEvent(this);
        // Only local broadcasts carrying exactly this action string reach syncReceiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncReceiver,
                new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));

        // Applies the current user's driven vehicle each time the fragment starts, not only when
        // the user's vehicle event fires.
        onSetDrivenVehicle();
    }

    /**
     * Undoes onStart's registrations and cancels any pending vehicle-picture load; the
     * driven-vehicle listener stays registered until onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();
        Constants.getInstance().removeSetUnsetCurrentUserEvent(this);
        Constants.getInstance().removeUpdateCurrentUserEvent(this);
        Constants.getInstance().removeCurrentUserPictureChangeEvent(this);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncReceiver);
        RxUtils.unsubscribeIfNotNull(mSubscription);
    }


    /**
     * Restores the checked position and the learned-drawer flag, creates the sync receiver and
     * subscribes to the current user's driven-vehicle event, which onDestroy removes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenuList = new ArrayList<MainMenuItem>();

        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREF_USER_LEARNED_DRAWER, false);
        // Saved state overrides the default position 1; the flag also keeps setUp from
        // auto-opening the drawer after a recreate.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }
        // Select either the default item (1) or the last selected item.
        selectItem(mCurrentSelectedPosition);
        // The selectItem call just above runs before any menu exists: mMenuList is empty, so
        // onItemSelected's bound check skips it for the default position 1 (0 is not below size
        // 0), and the list and drawer views are still null.
        mDrawerListView = (ListView) getActivity().findViewById(R.id.lvTransMessageMainMenu);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        syncReceiver = new SynchResponseReceiver(this);

        // Only a user already present at creation is subscribed here; a user set later is
        // subscribed in onSetUnsetCurrentUser.
        if (Constants.getInstance().getCurrnetUser() != null) {
            Constants.getInstance().getCurrnetUser().addSetDrivenVehicleEvent(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);

    }

    /**
     * Inflates the drawer list and adds header and footer before setMenuLogout sets the first
     * adapter; ListView on older platform releases rejects addHeaderView after setAdapter. The
     * view always starts with the logged-out menu and default avatar; the logged-in menu appears
     * once onSetUnsetCurrentUser receives a user.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_main_menu, container, false);
        mDrawerListView = (ListView) rootView.findViewById(R.id.lvTransMessageMainMenu);
        // List taps arrive as adapter positions with the header counted as position 0; selectItem
        // passes them on to onItemSelected, which subtracts one.
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });


        // Inflated against the list for its layout params but not attached (false); addHeaderView
        // attaches it.
        mMainMenuHeaderView = inflater.inflate(R.layout.main_menu_header, mDrawerListView, false);
        ivMenuDrivenVehicle = (TransRoundedImageView) mMainMenuHeaderView.findViewById(R.id.ivMenuDrivenVehicle);
        tvMenuDrivenVehicle = (TextView) mMainMenuHeaderView.findViewById(R.id.tvMenuDrivenVehicle);
        llMenuDrivenVehicle = mMainMenuHeaderView.findViewById(R.id.llMenuDrivenVehicle);

        // Seeds the cached name with the same logged-out text that setMenuLogout writes.
        headerUsername = getResources().getString(R.string.mainMenuLogoutHeaderText);

        roundedImageHeader = (TransRoundedImageView) mMainMenuHeaderView.findViewById(R.id.trimgvMainMenuHeader);
        // The header's own click listener sends taps to onClick, which opens the profile or asks
        // the host to log in, depending on whether Constants has a user.
        mMainMenuHeaderView.setOnClickListener(this);

        headerTextView = (TextView) mMainMenuHeaderView.findViewById(R.id.tvMainMenuHeader);
        // The vehicle row has its own listener, so taps on it reach onClick with the row's id
        // instead of as header taps.
        llMenuDrivenVehicle.setOnClickListener(this);

        View mainMenuFooterView = inflater.inflate(R.layout.main_menu_footer, mDrawerListView, false);

        mDrawerListView.addHeaderView(mMainMenuHeaderView);
        mDrawerListView.addFooterView(mainMenuFooterView);
        setMenuLogout();
        setAvatarBitmap(null);
        // Checks the restored or default position; with the default 1 that is the first menu
        // entry.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
        return rootView;
    }

    /**
     * False until setUp has supplied the drawer layout and the container view.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Requires setUp to have run; mDrawerLayout is null before that.
     */
    public void closeMenu() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void openMenu() {
        mDrawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Called by the host once its layout exists: stores the drawer and its container view, widens
     * the drag edge, turns on the home/up button, builds the drawer toggle and attaches it as the
     * drawer listener. The host must be an AppCompatActivity with a support action bar, since
     * getActionBar casts to it and the result is used directly.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout){
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // Reaches into DrawerLayout's private left ViewDragHelper by reflection; any failure, such
        // as a field that is not found, is only logged to Crashlytics, and the default edge stays.
        try {
            Field mDragger = mDrawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(mDrawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            // For example, an edge of 20 px becomes 60 px, so swipes starting up to three times
            // farther from the screen edge open the drawer.
            int edge = mEdgeSize.getInt(draggerObj);

            // Triple the edge area from which the drawer can be dragged open
            mEdgeSize.setInt(draggerObj, edge * 3);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        // Shows the drawer indicator in the home position; the toggle built below draws and
        // handles it.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);



        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                0,  /* "open drawer" description for accessibility */
                0  /* "close drawer" description for accessibility */
        ){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // returns null; returning early avoids using it then.
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Hides the soft keyboard each time the drawer opens.
                mActivityController.hideSoftKeyboard();
                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    // apply writes the flag asynchronously; the field is already updated, so this
                    // instance does not depend on the write finishing.
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };


        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            // Opens the drawer only on a fresh creation by a user who has never opened it; after a
            // recreate the previous drawer state is left alone.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        // The toggle must be the drawer listener for its indicator animation and the overridden
        // open and close callbacks above to run.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Records the position for onSaveInstanceState, marks it checked, closes the drawer and then
     * runs the entry's action; the list and drawer steps are skipped while their views are still
     * null, as during onCreate.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        onItemSelected(position);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement OnLogInOut fails here, at attach time, with a
        // ClassCastException instead of later on a login or logout tap.
        try {
            mLogInOutCallback = (OnLogInOut) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    /**
     * Undoes the driven-vehicle subscription made in onCreate or onSetUnsetCurrentUser, on the
     * user that Constants holds at this moment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Constants.getInstance().getCurrnetUser() != null) {
            Constants.getInstance().getCurrnetUser().removeSetDrivenVehicleEvent(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    /**
     * Requires setUp to have created mDrawerToggle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The toggle consumes the home/up tap and opens or closes the drawer; the keyboard is hidden
     * only in that case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            mActivityController.hideSoftKeyboard();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Casts the host to AppCompatActivity to reach the support action bar.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * With a user in Constants, a header tap opens ProfileFragment, or reopens the drawer if the
     * profile is already visible, and a vehicle-row tap opens ProfileFragment.newInstance(true).
     * Without a user only header taps react, asking the host to log in; vehicle-row taps are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (Constants.getInstance().getCurrnetUser() != null) {
            if (v == mMainMenuHeaderView) {
                if (mActivityController.checkFragmentIsVisible(ProfileFragment.class)) {
                    openMenu();
                } else {
                    mActivityController.switchContent(new ProfileFragment());
                }
            }
            else if(v.getId() == R.id.llMenuDrivenVehicle)
            {
                ProfileFragment profileFragment = ProfileFragment.newInstance(true);
                mActivityController.switchContent(profileFragment);
            }
        } else {
            if (v == mMainMenuHeaderView) {

                mLogInOutCallback.onLogIn();
            }
        }
    }

    /**
     * @param bitmap Bitmap for user image
     */
    private void setAvatarBitmap(Bitmap bitmap) {
        // A null bitmap falls back to the default avatar only while attached, since getResources
        // needs an attached fragment; when detached, the image is set to null.
        if (bitmap == null && isAdded()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mainmenu_avatar);
        }
        roundedImageHeader.setImageBitmap(bitmap);
        roundedImageHeader.invalidate();
    }

    /**
     * A new user gets the driven-vehicle listener, the logged-in menu and an avatar request whose
     * result arrives in onResponse(Bitmap) or onErrorResponse, both passed as this; a null user
     * switches back to the logged-out menu.
     */
    @Override
    public void onSetUnsetCurrentUser(User currentUser) {
        if (currentUser != null) {
            currentUser.addSetDrivenVehicleEvent(this);
            setMenuLogin();
            currentUser.getBitmap(getActivity(), this, this);
        } else {
            setMenuLogout();
        }
    }

    /**
     * Falls back to the logged-out menu when the user or its TransUser is missing; otherwise it
     * rewrites the header only when the full name differs from headerUsername.
     */
    @Override
    public void onUpdateCurrentUser(User currentUser) {
        if (currentUser == null) {
            setMenuLogout();
        } else if (currentUser.getTransUser() == null) {
            setMenuLogout();
        } else if (!currentUser.getTransUser().getFullName().equals(headerUsername)) {
            headerUsername = currentUser.getTransUser().getFullName();
            headerTextView.setText(headerUsername);
        }
        
    }

    @Override
    public void onChangeCurrentUserPicture(User currentUser) {
        // The check is on the user passed in, but the new avatar request goes to the user held in
        // Constants; its result arrives through the Volley callbacks below.
        if (currentUser != null && currentUser.getTransUser() != null) {
            Constants.getInstance().getCurrnetUser().getBitmap(getActivity(), this, this);
        }
    }

    /**
     * @return true if the logged-in menu is shown
     */
    public boolean IsUserLogged() {
        return isUserLogged;
    }

    /**
     * Builds a new adapter over the freshly rebuilt logged-in list and flags the menu as logged
     * in. The header name is set only when the current user has a TransUser; otherwise the
     * previous header text stays.
     */
    private void setMenuLogin () {
        mMainMenuAdapter = new MainMenuAdapter(getActivity(), createLoginMenu());
        mDrawerListView.setAdapter(mMainMenuAdapter);
        mMainMenuAdapter.notifyDataSetChanged();
        mDrawerListView.invalidateViews();
        isUserLogged = true;

        if (Constants.getInstance().getCurrnetUser() != null && Constants.getInstance().getCurrnetUser().getTransUser() != null) {
            headerUsername = Constants.getInstance().getCurrnetUser().getTransUser().getFullName();
            headerTextView.setText(headerUsername);
        }
    }

    /**
     * Rebuilds the logged-out list, resets the header to the logged-out string and puts back the
     * default avatar, decoded into the bitmap field.
     */
    private void setMenuLogout () {
        mMainMenuAdapter = new MainMenuAdapter(getActivity(), createLogoutMenu());
        mDrawerListView.setAdapter(mMainMenuAdapter);
        mMainMenuAdapter.notifyDataSetChanged();
        mDrawerListView.invalidateViews();
        isUserLogged = false;
        headerUsername = getResources().getString(R.string.mainMenuLogoutHeaderText);
        headerTextView.setText(headerUsername);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mainmenu_avatar);
        setAvatarBitmap(bitmap);
    }

    /**
     * The drawable ids of an array of drawables (getIntArray reads references as 0).
     */
    private int[] getResourceIds(int arrayId) {
        // obtainTypedArray keeps the references, and getResourceId returns 0 for any entry that is
        // not a resource. recycle hands the TypedArray back, so it must not be read after that.
        TypedArray array = getResources().obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }

    /**
     * Builds the 14 logged-in entries into mMenuList in display order: Tasks, the four map
     * entries, Messages, My profile, Settings, About, Send feedback, Log out, Exit and the two
     * developer screens. Names and icons are read from the resource arrays by id, and each entry
     * gets its own IOnSelectItem.
     */
    private ArrayList<MainMenuItem> createLoginMenu() {
        mMenuList.clear();
        int[] mainMenuIcons = getResourceIds(R.array.main_menu_login_icons);
        String[] mainMenuNames = getResources().getStringArray(R.array.main_menu_login_items);

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Tasks");
                // Builds a dynamic proxy over the interfaces TransMainActivity declares directly;
                // the cast to IMainFragment works only if that list includes it, and
                // InvocationHandlerStartMainFragment, given the activity and current user, answers
                // getMainFragment.
                IMainFragment proxy = (IMainFragment) Proxy.newProxyInstance(TransMainActivity.class.getClassLoader(), TransMainActivity.class.getInterfaces(), new InvocationHandlerStartMainFragment(getActivity(), Constants.getInstance().getCurrnetUser()));
                Fragment fragment = proxy.getMainFragment();

                // Compares by class, so a visible main fragment of the same type only closes the
                // drawer instead of being replaced.
                if (mActivityController.checkFragmentIsVisible(fragment.getClass())) {
                    closeMenu();
                } else {
                    mActivityController.switchContent(fragment);
                }
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_TASKS, mainMenuNames[ACTION_LOGIN_TASKS], mainMenuIcons[ACTION_LOGIN_TASKS], true, false, mOnSelectItem));
        addMapItems(mainMenuNames, mainMenuIcons);
        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - MessagesFragment");
                TransUtility.launchTransMessneger(getActivity());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_MESSAGES, mainMenuNames[ACTION_LOGIN_MESSAGES], mainMenuIcons[ACTION_LOGIN_MESSAGES], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                // Does nothing when Constants has no user; otherwise closes the drawer if the
                // profile is visible and, in either case, switches to a new ProfileFragment.
                if (Constants.getInstance().getCurrnetUser() != null) {
                    NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - My profile");
                    if (mActivityController.checkFragmentIsVisible(ProfileFragment.class)) {
                        closeMenu();
                    }
                    mActivityController.switchContent(new ProfileFragment());
                }
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_MY_PROFILE, mainMenuNames[ACTION_LOGIN_MY_PROFILE], mainMenuIcons[ACTION_LOGIN_MY_PROFILE], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Settings");
                // Closes the drawer when Settings is already visible, then switches to a new
                // SettingsFragment either way.
                if (mActivityController.checkFragmentIsVisible(SettingsFragment.class)) {
                    closeMenu();
                }
                mActivityController.switchContent(new SettingsFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_SETTINGS, mainMenuNames[ACTION_LOGIN_SETTINGS], mainMenuIcons[ACTION_LOGIN_SETTINGS], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - About Application");
                if (mActivityController.checkFragmentIsVisible(AboutApplicationFragment.class)) {
                    closeMenu();
                }
                mActivityController.switchContent(new AboutApplicationFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_ABOUT, mainMenuNames[ACTION_LOGIN_ABOUT], mainMenuIcons[ACTION_LOGIN_ABOUT], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Send feedback");
                if (mActivityController.checkFragmentIsVisible(FeedbackFragment.class)) {
                    closeMenu();
                }

                // Prefills the feedback message center with the user's email, full name and id
                // when a TransUser exists, and with empty strings otherwise.
                User currentUser = Constants.getInstance().getCurrnetUser();

                TransUser transUser = null;
                if (currentUser != null) {
                    transUser = currentUser.getTransUser();
                }

                if (transUser != null) {
                    TransApptentive.showMessageCenter(getActivity(), transUser.getEmail(), transUser.getFullName(), transUser.getTransId());
                } else {
                    TransApptentive.showMessageCenter(getActivity(), "", "", "");
                }
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_FEEDBACK, mainMenuNames[ACTION_LOGIN_FEEDBACK], mainMenuIcons[ACTION_LOGIN_FEEDBACK], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Log Out");
                // Logging out is handed to the host; this menu changes later, through the
                // Constants events handled above.
                mLogInOutCallback.onLogOut(LogOutReason.FromMenu);
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_LOG_OUT, mainMenuNames[ACTION_LOGIN_LOG_OUT], mainMenuIcons[ACTION_LOGIN_LOG_OUT], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                // Exit finishes the host activity without logging out.
                getActivity().finish();
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_EXIT, mainMenuNames[ACTION_LOGIN_EXIT], mainMenuIcons[ACTION_LOGIN_EXIT], true, false, mOnSelectItem));

        // The developer screens.
        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                mActivityController.switchContent(new LaboratoryFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_LABORATORY, mainMenuNames[ACTION_LOGIN_LABORATORY], mainMenuIcons[ACTION_LOGIN_LABORATORY], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                mActivityController.switchContent(new ServerRequestTestFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGIN_SERVER_REQUEST, mainMenuNames[ACTION_LOGIN_SERVER_REQUEST], mainMenuIcons[ACTION_LOGIN_SERVER_REQUEST], true, false, mOnSelectItem));

        // Returns the shared mMenuList itself, not a copy.
        return mMenuList;
    }

    /**
     * Builds the 12 logged-out entries: Tasks, the four map entries, Messages, My profile,
     * Settings, About, Send feedback, Log in and Exit. Tasks, Messages and My profile only show
     * MainMenuDialogFragment, and those three are the only entries built with false as the fourth
     * MainMenuItem argument.
     */
    private ArrayList<MainMenuItem> createLogoutMenu() {
        mMenuList.clear();
        int[] mainMenuIcons = getResourceIds(R.array.main_menu_logout_icons);
        String[] mainMenuNames = getResources().getStringArray(R.array.main_menu_logout_items);

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                MainMenuDialogFragment mainMenuDialogFragment = new MainMenuDialogFragment();
                // Shown with the tag "slide" on the activity's support fragment manager; the same
                // dialog backs Messages and My profile below.
                mainMenuDialogFragment.show(getActivity().getSupportFragmentManager(), "slide");
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_TASKS, mainMenuNames[ACTION_LOGOUT_TASKS], mainMenuIcons[ACTION_LOGOUT_TASKS], false, false, mOnSelectItem));
        addMapItems(mainMenuNames, mainMenuIcons);

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Messages");
                MainMenuDialogFragment mainMenuDialogFragment = new MainMenuDialogFragment();
                mainMenuDialogFragment.show(getActivity().getSupportFragmentManager(), "slide");
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_MESSAGES, mainMenuNames[ACTION_LOGOUT_MESSAGES], mainMenuIcons[ACTION_LOGOUT_MESSAGES], false, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - My profile");
                MainMenuDialogFragment mainMenuDialogFragment = new MainMenuDialogFragment();
                mainMenuDialogFragment.show(getActivity().getSupportFragmentManager(), "slide");
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_MY_PROFILE, mainMenuNames[ACTION_LOGOUT_MY_PROFILE], mainMenuIcons[ACTION_LOGOUT_MY_PROFILE], false, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Settings");
                // Unlike the other entries, the switch below goes through a cast to
                // TransMainActivity, so the host must be that class.
                if (mActivityController.checkFragmentIsVisible(SettingsFragment.class)) {
                    closeMenu();
                }
                ((TransMainActivity) getActivity()).switchContent(new SettingsFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_SETTINGS, mainMenuNames[ACTION_LOGOUT_SETTINGS], mainMenuIcons[ACTION_LOGOUT_SETTINGS], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - About Application");
                if (mActivityController.checkFragmentIsVisible(AboutApplicationFragment.class)) {
                    closeMenu();
                }
                mActivityController.switchContent(new AboutApplicationFragment());
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_ABOUT, mainMenuNames[ACTION_LOGOUT_ABOUT], mainMenuIcons[ACTION_LOGOUT_ABOUT], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Send feedback");
                if (mActivityController.checkFragmentIsVisible(FeedbackFragment.class)) {
                    closeMenu();
                }
                // No user details are passed while logged out.
                TransApptentive.showMessageCenter(getActivity(),"", "", "");
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_FEEDBACK, mainMenuNames[ACTION_LOGOUT_FEEDBACK], mainMenuIcons[ACTION_LOGOUT_FEEDBACK], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Login");
                // Login is handed to the host through OnLogInOut.
                mLogInOutCallback.onLogIn();
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_LOG_IN, mainMenuNames[ACTION_LOGOUT_LOG_IN], mainMenuIcons[ACTION_LOGOUT_LOG_IN], true, false, mOnSelectItem));

        mOnSelectItem = new IOnSelectItem() {
            @Override
            public void onSelectItem() {
                NorteTorStatistics.addButtonClickEvent(getActivity(), "Menu - Logout");
                getActivity().finish();
            }
        };

        mMenuList.add(new MainMenuItem(ACTION_LOGOUT_EXIT, mainMenuNames[ACTION_LOGOUT_EXIT], mainMenuIcons[ACTION_LOGOUT_EXIT], true, false, mOnSelectItem));

        return mMenuList;
    }

    /**
     * Locks the drawer closed and hides the home/up button when disabled, or unlocks it and
     * restores the button when enabled; it does nothing before setUp has supplied the drawer.
     */
    public void enableMenu(boolean enable, eu.nortetor.db.model.User user) {
        AppCompatActivity activity = (AppCompatActivity)getActivity();
        if (mDrawerLayout != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (enable) {
                // unlock drawer
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            } else {

                // Lock drawer
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);

            }
        }


    }

    /**
     * The map entries, ids 1 to 4 in both menus, each opening the map in its mode.
     */
    private void addMapItems(String[] mainMenuNames, int[] mainMenuIcons) {
        MapViewFragment.MapStartMode[] modes = {MapViewFragment.MapStartMode.IMPORTANT_PLACES,
                MapViewFragment.MapStartMode.CAR_PARKS, MapViewFragment.MapStartMode.GAS_STATIONS,
                MapViewFragment.MapStartMode.TASKS};
        for (int i = 0; i < modes.length; i++) {
            // Copied into a final local so each anonymous listener captures its own mode.
            final MapViewFragment.MapStartMode mode = modes[i];
            // Id is 1 + i in both menus, because ACTION_LOGIN_IMPORTANT_PLACES and
            // ACTION_LOGOUT_IMPORTANT_PLACES are both 1. For example, i = 3 gives id 4, so
            // names[4] and icons[4] label the entry that opens MapStartMode.TASKS.
            int id = ACTION_LOGIN_IMPORTANT_PLACES + i;
            mMenuList.add(new MainMenuItem(id, mainMenuNames[id], mainMenuIcons[id], true, false, new IOnSelectItem() {
                @Override
                public void onSelectItem() {
                    showMapFragment(mode);
                }
            }));
        }
    }

    /**
     * Reuses a map fragment found under the lower-cased class name as its tag: it is switched in
     * only when not visible, and in both cases just gets the new mode. Without one, a new fragment
     * is created in the requested mode and switched in.
     */
    private void showMapFragment(MapViewFragment.MapStartMode map_start_mode) {
        MapViewFragment fragment = (MapViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag(
                MapViewFragment.class.getName().toLowerCase());
        if (fragment != null) {
            if (!fragment.isVisible()) {
                mActivityController.switchContent(fragment);
            }
            fragment.setNewMapMode(map_start_mode);

        } else {
            fragment = MapViewFragment.NewMapViewFragment(map_start_mode);
            mActivityController.switchContent(fragment);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Avatar request failed, so the default avatar is shown.
        setAvatarBitmap(null);
    }

    @Override
    public void onResponse(Bitmap response) {
        // Avatar bitmap delivered by the user's getBitmap request; kept in the field and shown.
        bitmap = response;
        setAvatarBitmap(bitmap);
    }

    /**
     * Only ORDER_LIST syncs with a user present change anything: the entry with id 0 gets today's
     * task count from the database, and the adapter is notified only when the text changed. Id 0
     * is the Tasks entry in either menu, since both Tasks ids are 0.
     */
    @Override
    public void onResponse(SynchService.SynchType type, Bundle data) {
        if (Constants.getInstance().getCurrnetUser() != null) {
            if (type == SynchService.SynchType.ORDER_LIST) {
                for (MainMenuItem item : mMenuList) {
                    if (item.getId() == ACTION_LOGIN_TASKS) {
                        String count = String.valueOf(DatabaseManager.getInstance().getDBTask().getTodayTasksCount());
                        if (!item.getCount().equals(count)) {
                            item.setCount(count);
                            mMainMenuAdapter.notifyDataSetChanged();
                        }

                        break;
                    }
                }
            }
        }
    }

    /**
     * Drawer list positions count the header view as position 0, so position N runs the entry at
     * index N - 1 in mMenuList. For example, tapping position 10 in the logged-in menu runs the
     * Send feedback entry at index 9, even though that entry's id is ACTION_LOGIN_FEEDBACK (13).
     */
    private void onItemSelected(int position) {
        // The bound check drops footer taps: in the 14-entry logged-in menu the footer sits at
        // position 15, and 15 - 1 = 14 is not below 14.
        if (mMenuList != null && position - 1 < mMenuList.size()) {
            mMenuList.get(position - 1).getOnSelectItem().onSelectItem();
        }
    }

    /**
     * Builds a non-cancellable dialog whose positive button opens the system location settings
     * through startActivityForResult with request code 0, and whose negative button cancels it.
     * The dialog is kept in alert so onPause can dismiss it; a second call replaces that
     * reference.
     */
    public void showGPSDisabledAlertToUser(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.mainMenuLoginMonitoringDialogMessageBody)).setTitle(getString(R.string.noGPSTitle)).setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.mainMenuLoginMonitoringDialogPositiveButton),
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(callGPSSettingIntent, 0);
                            }
                        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.mainMenuLoginMonitoringDialogNegativeButton),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * Hides the vehicle row when there is no user. With a driven vehicle it shows the plate and
     * the row and loads the picture; without one it hides the row.
     */
    @Override
    public void onSetDrivenVehicle() {

        if (Constants.getInstance().getCurrnetUser() == null) {
            llMenuDrivenVehicle.setVisibility(View.GONE);
        } else {
            final Vehicle vehicle = Constants.getInstance().getCurrnetUser().getDrivenVehicle();
            if (vehicle != null) {
                // Posted to the view's queue, so the plate text and the shown row are applied on
                // the UI thread after any pending layout.
                tvMenuDrivenVehicle.post(new Runnable() {
                    @Override
                    public void run() {
                        tvMenuDrivenVehicle.setText(vehicle.getRegistrationPlate());
                        llMenuDrivenVehicle.setVisibility(View.VISIBLE);
                    }
                });


                // Decodes the picture file on a new thread and delivers the bitmap on the main
                // thread. A missing file is raised as an error through OnErrorThrowable, so the
                // error action shows the default vehicle image instead.
                if (vehicle.getPicture() != null && vehicle.getPicture().getPath() != null) {
                    File f = new File(vehicle.getPicture().getPath());
                    Observable<File> fileObservable = Observable.just(f);
                    mSubscription = fileObservable
                            .map(new Func1<File, Bitmap>() {
                                @Override
                                public Bitmap call(File file) {
                                    if (!file.exists()) {
                                        throw OnErrorThrowable.from(new Exception("No file"));
                                    }
                                    return BitmapFactory.decodeFile(file.getAbsolutePath());
                                }
                            })
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Bitmap>() {
                                           @Override
                                           public void call(Bitmap bitmap) {
                                               ivMenuDrivenVehicle.setImageBitmap(bitmap);
                                           }
                                       },
                                    new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            ivMenuDrivenVehicle.setImageResource(R.drawable.profile_default_vehicle);
                                        }
                                    },
                                    new Action0() {
                                        @Override
                                        public void call() {
                                            // This runs only on completion. The error path sets
                                            // the default image; the row is shown with the plate.
                                            llMenuDrivenVehicle.setVisibility(View.VISIBLE);
                                        }
                                    });
                } else {
                    // With no picture path the default vehicle image is shown at once; the plate
                    // and the row come from the runnable posted above.
                    ivMenuDrivenVehicle.setImageResource(R.drawable.profile_default_vehicle);
                }
            } else {
                // Hidden through post, like the show step, so the change is applied on the UI
                // thread in queue order.
                llMenuDrivenVehicle.post(new Runnable() {
                    @Override
                    public void run() {
                        llMenuDrivenVehicle.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
