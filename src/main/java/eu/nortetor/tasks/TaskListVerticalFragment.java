/*
 * Shows the logged-in user's tasks from the local database in a sectioned list, with a debounced
 * search, pull-to-refresh and per-task sync state. onActivityCreated creates the adapter and the
 * loader callbacks. Each loader is built with ManageViews, the data source that loaderDataSource
 * picks from the current search text, and the shared CacheManage; onLoadFinished sorts each
 * section, swaps the data into the adapter and restores the scroll position saved in onPause. Sync
 * results arrive through SynchResponseReceiver in onResponse, which either forces a reload or
 * marks one task as synced. An UPDATE_LIST_ACTION local broadcast restarts the loader; both
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package eu.nortetor.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.foound.widget.AmazingListView;

import eu.dorrario.Log.TransLogger;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Task;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransFragmentActivity;
import eu.nortetor.library.TransFragmentSearch;
import eu.nortetor.library.model.User;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment that displays all tasks that belong to the currently logged user. Tasks are displayed in vertical scrollable view.
 */
@SuppressWarnings("WeakerAccess")
public class TaskListVerticalFragment extends TransFragmentSearch implements ISyncResponse, View.OnTouchListener, SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Any local broadcast with this action reaches UpdateListBroadcastReceiver, which restarts the
     * task loader.
     */
    public static final String UPDATE_LIST_ACTION = "eu.nortetor.tasks.UpdateListBroadcastReceiver";
    /**
     * The id is used with the activity's loader manager, not the fragment's, so it must not clash
     * with other loaders in the same activity.
     */
    private static final int LOADER_ID = 1005;
    private UpdateListBroadcastReceiver mUpdateListBroadcastReceiver;
    /**
     * Created only in onActivityCreated when no adapter exists; until then
     * UpdateListBroadcastReceiver ignores broadcasts.
     */
    private LoaderManager.LoaderCallbacks<List<Pair<String, List<Task>>>> mCallbacks;
    private ManageViews mManageViews;
    /**
     * Null before the first onActivityCreated and after onLoaderReset; either case makes
     * onActivityCreated build a new adapter and new callbacks.
     */
    private TasksListAdapter mAdapter;
    /**
     * Two sources for the same loader; loaderDataSource picks one each time onCreateLoader runs.
     */
    private TasksLoader.ILoadData mLoadAllData, mLoadSearchData;
    private SearchManage mSearchManage;
    //restore current visible view
    private int firstVisiblePosition = 0, topOffset = 0;
    /**
     * Passed to every TasksLoader, updated here when a task is reviewed or synced, and supplies
     * the comparator used to sort each section.
     */
    private TasksLoader.CacheManage mCacheManage;
    private SynchResponseReceiver synchResponseReceiver;
    /**
     * Its spinner is stopped in onStart and by every ORDER_LIST or ORDER_DELETE response.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onRefresh() {
        // Starts an ORDER_LIST request; the spinner keeps turning until onResponse receives an
        // ORDER_LIST or ORDER_DELETE result.
        getTasksFromServer();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing of its own; searching is driven only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Debounce: each change cancels the pending search and schedules a new one 1000 ms later,
        // so typing "abc" quickly runs the search once, one second after the last letter.
        mSearchManage.handlerSearchViewStart.removeCallbacks(mSearchManage.mSearchCallback);
        mSearchManage.handlerSearchViewStart.postDelayed(mSearchManage.mSearchCallback, 1000);
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated on every menu creation, so the search view below is looked up again
        // each time.
        inflater.inflate(R.menu.actionbar_actionview_menu_items, menu);
        MenuItem mMenuItem = menu.findItem(R.id.action_search);
        mMenuItem.setVisible(true);
        MenuItemCompat.setOnActionExpandListener(mMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // On collapse the query is saved, and if the saved query is non-empty the view is
                // cleared and the loader restarted, so the list goes back to the unfiltered tasks.
                // Returning true lets the collapse go ahead.
                mSearchManage.saveSearchViewQuery();
                if (!"".equalsIgnoreCase(mSearchManage.searchViewSaveQuery)) {
                    mSearchManage.clearSearchView();
                    getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, mCallbacks);
                }
                return true;
            }
        });
        // SearchManage always holds the view of the most recently created menu.
        mSearchManage.mSearchView = (SearchView) mMenuItem.getActionView();
        mSearchManage.mSearchView.setQueryHint(getResources().getString(R.string.taskListSearchViewDefaultHint));
        mSearchManage.mSearchView.setIconifiedByDefault(false);
        mSearchManage.setOnQueryTextListener(this);
        // After the menu is recreated, a non-empty saved query is restored by expanding the item
        // and setting the text without submitting it.
        if (!"".equalsIgnoreCase(mSearchManage.searchViewSaveQuery)) {
            mMenuItem.expandActionView();
            mSearchManage.mSearchView.setQuery(mSearchManage.searchViewSaveQuery, false);
        }
    }

    /**
     * Load all tasks when search view is empty or load just filtered data.
     *
     * @return ILoadData
     */
    private TasksLoader.ILoadData loaderDataSource() {
        // Threshold of three characters: "ab" loads all tasks, while "abc" loads only matches.
        // refreshAfterSearchTextChange uses the same bound (length >= 3).
        return mSearchManage.getSearchText().length() > 2 ? mLoadSearchData : mLoadAllData;
    }

    /**
     * Set list to default position. Mostly when data are loaded again.
     */
    private void refreshScroll() {
        // Both fields are zeroed, so a later load restores the top of the list unless onPause
        // saves a new position first.
        firstVisiblePosition = 0;
        topOffset = 0;
        // The views may not exist yet, so only the stored values are reset in that case.
        if (mManageViews != null && mManageViews.mTasksListView != null) {
            mManageViews.mTasksListView.setSelectionFromTop(firstVisiblePosition, topOffset);
        }
    }

    @Override
    public void onAttach(Activity activity) throws ClassCastException {
        super.onAttach(activity);
        // This makes sure that the containing activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast is only a check. It succeeds when the activity implements
            // OnTaskListChanged; otherwise the error is logged and a new ClassCastException is
            // thrown.
            TransFragment.OnTaskListChanged mCallback = (TransFragment.OnTaskListChanged) activity;
        } catch (ClassCastException e) {
            TransLogger.getLogger().e(e);
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get synch response receiver for handling tasks from server in list
        synchResponseReceiver = new SynchResponseReceiver(this);

        //manages for serch view
        mSearchManage = new SearchManage();

        // Header and time strings are resolved once per fragment instance; taskTimeFrom and
        // taskTimeTo are also passed into the search query.
        mManageViews = new ManageViews();
        mManageViews.headerArchived = getResources().getString(R.string.taskListVerticalHeaderArchived);
        mManageViews.headerWithoutDate = getResources().getString(R.string.taskListVerticalHeaderWithoutDate);
        mManageViews.headerExpired = getResources().getString(R.string.taskListVerticalOutOfDate);
        mManageViews.headerWaitingForCMR = getResources().getString(R.string.taskListVerticalHeaderWaitingForCMR);
        mManageViews.taskTimeFrom = getResources().getString(R.string.taskListVerticalFrom);
        mManageViews.taskTimeTo = getResources().getString(R.string.taskListVerticalTo);

        //load all data not filtered
        mLoadAllData = new TasksLoader.ILoadData() {
            @Override
            public List<Task> loadData() {
                // Stays null when there is no current user or the query throws, whereas the search
                // source returns an empty list in those cases.
                List<Task> list = null;
                try {
                    //currently logged user
                    User currentUser = Constants.getInstance().getCurrnetUser();
                    if (currentUser != null) {
                        //get all tasks
                        list = DatabaseManager.getInstance().getDBTask().getAllTasksForTransUserId(currentUser.getTransUser().getIdTransUser());

                        // One sync-database lookup per task decides whether the task is shown as
                        // waiting for sync.
                        for (Task task : list) {
                            if (task != null) {
                                //get isSynch value from database
                                boolean isWaitingForSync = DatabaseManager.getInstance().getDataSynchDB().isTaskSynch(task.getIdTask());
                                task.setWaitingForSync(isWaitingForSync);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Exceptions are logged and swallowed. If one occurs partway through the loop,
                    // the list is still returned with only the earlier tasks flagged.
                    Crashlytics.logException(ex);
                    TransLogger.getLogger().e(ex);
                }
                return list;
            }
        };

        //load just data filtered by search text
        mLoadSearchData = new TasksLoader.ILoadData() {
            @Override
            public List<Task> loadData() {
                List<Task> list = new ArrayList<>();
                //get user
                User currentUser = Constants.getInstance().getCurrnetUser();
                // Unlike the all-tasks source, this one also requires a non-null trans user before
                // reading its id.
                if (currentUser != null && currentUser.getTransUser() != null) {
                    int transUserId = currentUser.getTransUser().getIdTransUser();
                    //get just matched tasks
                    list = DatabaseManager.getInstance().getDBTask().getAllTaskMatchedBySearchString(transUserId, mSearchManage.getSearchText(), mManageViews.taskTimeFrom, mManageViews.taskTimeTo);

                    for (Task task : list) {
                        if (task != null) {
                            //get is Synch from DB
                            boolean isWaitingForSync = DatabaseManager.getInstance().getDataSynchDB().isTaskSynch(task.getIdTask());
                            task.setWaitingForSync(isWaitingForSync);
                        }
                    }

                }
                return list;
            }
        };

        //search text is changed
        mSearchManage.mSearchCallback = new Runnable() {
            @Override
            public void run() {
                // Reloads only when the current or saved text has at least three characters and
                // the two differ. Example: going from "abc" to "ab" reloads and loads all tasks,
                // while going from "a" to "ab" does nothing.
                refreshAfterSearchTextChange();
            }
        };
        // The no-argument Handler binds to the thread running onCreate, the main thread, so the
        // search callback runs on the UI thread.
        mSearchManage.handlerSearchViewStart = new Handler();

        mCacheManage = new TasksLoader.CacheManage();

        // LOCAL BROADCAST RECEIVER - IF LIST IS UPDATED
        mUpdateListBroadcastReceiver = new UpdateListBroadcastReceiver();
        // Registered in onCreate and removed in onDestroy, so broadcasts are received even while
        // the views are destroyed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mUpdateListBroadcastReceiver, new IntentFilter(UPDATE_LIST_ACTION));

        //synch response receiver
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(synchResponseReceiver, new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        rootView = inflater.inflate(R.layout.fragment_task_list_vertical, container, false);

        //initialize views and listener
        mManageViews.mTasksListView = (AmazingListView) rootView.findViewById(R.id.task_list_vertical_expandable_list);
        mManageViews.mTasksListView.setClickable(true);
        // The pinned header view is inflated with the list as parent but not attached (false).
        mManageViews.mTasksListView.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.task_list_vertical_sectionview, mManageViews.mTasksListView, false));
        mManageViews.mProgressBar = rootView.findViewById(R.id.taskListVerticalLoadingFullScreenView);
        mManageViews.mTvNoSearchResults = (TextView) rootView.findViewById(R.id.tvTaskListVerticalNoSearchResults);

        //open task detail
        mManageViews.mTasksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter can be null after onLoaderReset, and a click then does nothing.
                if (mAdapter != null) {
                    Task item = mAdapter.getItem(position);
                    if (item != null) {
                        // Opens the details first, then marks the task reviewed in memory and in
                        // the cache, so the list row updates when the user returns.
                        mActivityController.switchContent(TaskDetailsFragment.newInstance(item.getIdTask()));
                        //set item details reviewed
                        if (!item.isUserReviewed()) {
                            //set reviewed
                            item.setUserReviewed(true);
                            //get position and set it
                            int currentPositionSection = mAdapter.getSectionForPosition(position);
                            // The cache entry is found by section index plus task id; the section
                            // comes from the clicked position through the adapter.
                            mCacheManage.setUserReviewed(true, currentPositionSection, item.getIdTask());
                            //refresh list
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.tasksSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts hidden; only a swipe gesture shows it.
        mSwipeRefreshLayout.setRefreshing(false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //adapter exists, refresh list
        if (mAdapter != null) {
            // When the view is recreated, for example on returning from details, the existing
            // adapter is attached to the new list and the existing loader reloads with its current
            // data source.
            mManageViews.mTasksListView.setAdapter(mAdapter);
            //refresh list
            Loader<List<Pair<String, List<Task>>>> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_ID);
            if (loader != null) {
                loader.forceLoad();
            }
        }
        //first load, create adapter and loader
        else {
            // First creation: an empty adapter and the callbacks are built, then the loader is
            // started.
            Context context = getActivity();
            //call adapter
            mAdapter = new TasksListAdapter(context, new ArrayList<Pair<String, List<Task>>>());

            mCallbacks = new LoaderManager.LoaderCallbacks<List<Pair<String, List<Task>>>>() {
                @Override
                public Loader<List<Pair<String, List<Task>>>> onCreateLoader(int id, Bundle args) {
                    TasksLoader loader = null;
                    if (id == LOADER_ID) {
                        // The progress view is shown and the list hidden each time a loader is
                        // created.
                        mManageViews.loadState();
                        // The data source is fixed when the loader is built. That is why search
                        // changes call restartLoader, which creates a new loader through this
                        // method, while forceLoad keeps the current source.
                        loader = new TasksLoader(context, mManageViews, loaderDataSource(), mCacheManage);
                    }
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<List<Pair<String, List<Task>>>> loader, List<Pair<String, List<Task>>> data) {
                    //loader with same id
                    if (loader.getId() == LOADER_ID) {
                        //restart position
                        if (!mAdapter.isEmpty() && isAdded() && mManageViews.mTasksListView != null) {
                            // Example: onPause stored 12 and -40. These copies are taken, the post
                            // is queued, then refreshScroll jumps to 0/0 and zeroes the fields.
                            // The posted runnable then runs and scrolls back to row 12, 40 px up.
                            final int savedPosition = firstVisiblePosition, savedOffset = topOffset;
                            try {
                                //scroll is restarted in post method for sure that list is loaded
                                mManageViews.mTasksListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mManageViews.mTasksListView.setSelectionFromTop(savedPosition, savedOffset);
                                    }
                                });
                            } catch (Exception ex) {
                                Crashlytics.logException(ex);
                                TransLogger.getLogger().e(ex);
                            }
                        }
                        //hide progress bar and show list
                        mManageViews.finishLoadState();
                        //set look when no result
                        if (data.isEmpty()) {
                            // With an empty result swapResult is not called, so the adapter keeps
                            // its previous data hidden behind the no-results text.
                            mManageViews.setInfoNoSearchResults();
                        } else {
                            // Each section's task list is sorted in place with the cache's
                            // archived comparator before the adapter receives it.
                            for (int i = 0; i < data.size(); i++) {
                                Pair<String, List<Task>> pair = data.get(i);
                                //sort archived tasks
                                Collections.sort(pair.second, mCacheManage.getArchivedComparator());
                            }
                            mManageViews.unsetInfoNoSearchResults();
                            // The scroll reset must come after the swap so it applies to the new
                            // rows; the restore posted above runs after it.
                            mAdapter.swapResult(data);
                            refreshScroll();
                        }
                    }
                }

                @Override
                public void onLoaderReset(Loader<List<Pair<String, List<Task>>>> loader) {
                    //set progress bar
                    mManageViews.loadState();
                    mAdapter = null;
                }
            };

            // restartLoader replaces any loader already registered under this id in the activity.
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, mCallbacks);
            // The adapter is still empty here; it is filled by swapResult in onLoadFinished.
            mManageViews.mTasksListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.taskListVerticalTitle);
        if (mManageViews.mTasksListView != null) {
            // Touching the list hides the soft keyboard through onTouch.
            mManageViews.mTasksListView.setOnTouchListener(this);
        }
        // Clears a spinner left running, for example when no response arrived before the fragment
        // was stopped.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onPause() {
        //get restore list position
        firstVisiblePosition = mManageViews.mTasksListView.getFirstVisiblePosition();
        View v = mManageViews.mTasksListView.getChildAt(0);
        topOffset = (v == null) ? 0 : v.getTop();

        super.onPause();
    }

    @Override
    public Context getContext() {
        // Returns the activity, which is used for Toast and LocalBroadcastManager.
        return getActivity();
    }

    /**
     * Find the task and mark it as synchronized
     */
    private void syncResponse(int idTask) {
        // Searches the sections in order and stops at the first task with the id. It sets isSynch,
        // refreshes the waiting flag from the sync database, notifies the adapter and mirrors the
        // change into the cache by section and index. If no data is loaded, nothing happens.
        if (mAdapter != null) {
            List<Pair<String, List<Task>>> alldata = mAdapter.getAllData();
            Task task;
            if (alldata != null && !alldata.isEmpty()) {
                for (int i = 0; i < alldata.size(); i++) {
                    Pair<String, List<Task>> pair = alldata.get(i);
                    for (int j = 0; j < pair.second.size(); j++) {
                        task = pair.second.get(j);
                        if (task.getIdTask() == idTask) {
                            //set task is synch
                            task.setIsSynch(true);
                            //set that is task is waiting
                            boolean isWaiting = DatabaseManager.getInstance().getDataSynchDB().isTaskSynch(task.getIdTask());
                            task.setWaitingForSync(isWaiting);
                            //refresh list
                            mAdapter.notifyDataSetChanged();
                            mCacheManage.setIsSynch(true, i, j);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Server response to async request in this view.
     *
     * @param type   - SynchType
     * @param bundle - Bundle
     */
    @Override
    public void onResponse(SynchService.SynchType type, Bundle bundle) {
        TransLogger.getLogger().d(String.valueOf(type));

        // Responses can arrive while no list view exists, because the receiver lives from onCreate
        // to onDestroy; they are ignored then.
        if (mManageViews == null || mManageViews.mTasksListView == null) {
            return;
        }

        try {
            //get tasks from server - response
            if (type == SynchService.SynchType.ORDER_LIST || type == SynchService.SynchType.ORDER_DELETE) {
                if (isAdded() && bundle != null) {
                    //catch exception
                    if (bundle.getBoolean("Exception", false)) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), R.string.loginUnableToConnect, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                if (bundle != null) {
                    //refresh list when tasks are changed
                    int taskCount = bundle.getInt("taskCount", 0);
                    // The list is reloaded when the server reports at least one changed task, or
                    // when an order was deleted. A missing count counts as 0.
                    if (taskCount > 0 || type == SynchService.SynchType.ORDER_DELETE) {
                        // forceLoad reuses the current loader and data source, so an active search
                        // filter stays applied after the reload.
                        Loader<List<Pair<String, List<Task>>>> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_ID);
                        if (loader != null) {
                            loader.forceLoad();
                        }
                    }
                }
            }
            //marked tasks as synch
            else if (type == SynchService.SynchType.ORDER_CONFIRMATION) {
                // A missing "idTask" reads as 0. A null bundle throws a NullPointerException that
                // is logged by the catch block below.
                int idTask = bundle.getInt("idTask");
                syncResponse(idTask);
            }
            else if (type == SynchService.SynchType.TASK_EVENT) {
                // Task events are handled like order confirmations: the matching task is marked
                // synced.
                int idTask = bundle.getInt("idTask");
                syncResponse(idTask);
            }
        } catch (Exception e) {
            // Any failure while handling a response is logged and swallowed, so a bad bundle does
            // not crash the fragment.
            Crashlytics.logException(e);
            TransLogger.getLogger().e(e);
        }
    }

    /**
     * Call server and start async request.
     */
    private void getTasksFromServer() {
        // Builds an ORDER_LIST intent aimed at SynchService; the result comes back as a local
        // broadcast to synchResponseReceiver and then to onResponse.
        SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
        builder.getIntent().setClass(getActivity(), SynchService.class);
        builder.setType(SynchService.SynchType.ORDER_LIST);
        builder.startService();
    }

    /**
     * Hide keyboard when list is scrolling
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The keyboard is hidden only when an adapter exists, and the cast requires the activity
        // to be a TransFragmentActivity.
        if (mAdapter != null) {
            if (getActivity() != null) {
                ((TransFragmentActivity) getActivity()).hideSoftKeyboard();
            }
        }
        // Returning false leaves the touch to the list, so scrolling and clicks still work.
        return false;
    }

    /**
     * Load data again after both search view is saved and current are different
     */
    private void refreshAfterSearchTextChange() {
        //save search view only 3 or more characters
        if ((mSearchManage.getSearchText().length() >= 3 || mSearchManage.searchViewSaveQuery.length() >= 3) && !mSearchManage.getSearchText().equals(mSearchManage.searchViewSaveQuery)) {
            //save query
            mSearchManage.saveSearchViewQuery();
            //refresh list
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, mCallbacks);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending debounced search, so restartLoader is not called after the fragment is
        // destroyed.
        mSearchManage.handlerSearchViewStart.removeCallbacks(mSearchManage.mSearchCallback);
        // Pairs with the registrations in onCreate; after this no update or sync broadcast reaches
        // the fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUpdateListBroadcastReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(synchResponseReceiver);
    }

    /**
     * Non-static inner receiver, so it reaches the fragment's callbacks and activity directly.
     */
    class UpdateListBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the callbacks exist are dropped. restartLoader builds
            // a new loader, so the data source is picked again from the current search text.
            if (mCallbacks != null) {
                //send loader to restart loader
                getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, mCallbacks);
            }
        }
    }

    /**
     * Class manage views in this fragment
     */
    protected class ManageViews {
        /**
         * Set in onCreateView; null until then, which is why the state methods below check it.
         */
        private AmazingListView mTasksListView;
        private View mProgressBar;
        private TextView mTvNoSearchResults;
        /**
         * Filled once in onCreate from string resources; the four headers are read through the
         * getters below.
         */
        private String headerArchived, headerWithoutDate, headerExpired, headerWaitingForCMR, taskTimeFrom, taskTimeTo;

        public String getHeaderExpired() {
            return headerExpired;
        }

        public String getHeaderWithoutDate() {
            return headerWithoutDate;
        }

        public String getHeaderArchived() {
            return headerArchived;
        }

        public String getHeaderWaitingForCMR() {
            return headerWaitingForCMR;
        }

        /**
         * List is loading
         */
        public void loadState() {
            // The null checks let this run from onCreateLoader before the views exist.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.VISIBLE);
            if (mTasksListView != null)
                mTasksListView.setVisibility(View.GONE);
        }
        /**
         * List is loaded
         */
        public void finishLoadState() {
            // Hides the progress view and shows the list; the no-results text is handled
            // separately.
            if (mProgressBar != null)
                mProgressBar.setVisibility(View.GONE);
            if (mTasksListView != null)
                mTasksListView.setVisibility(View.VISIBLE);
        }

        public void setInfoNoSearchResults() {
            // Only the text view is checked, so this must run after onCreateView has set both
            // views.
            if (mTvNoSearchResults != null) {
                mTvNoSearchResults.setVisibility(View.VISIBLE);
                mTasksListView.setVisibility(View.GONE);
            }
        }
        public void unsetInfoNoSearchResults() {
            // Restores the list that setInfoNoSearchResults hid once a non-empty result arrives.
            if (mTvNoSearchResults != null) {
                mTvNoSearchResults.setVisibility(View.GONE);
                mTasksListView.setVisibility(View.VISIBLE);
            }
        }
    }

}
