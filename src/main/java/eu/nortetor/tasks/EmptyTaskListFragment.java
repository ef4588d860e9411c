/*
 * Shows the empty task-list screen and tries to leave it once tasks exist. On start, if an account
 * is signed in, a background task fetches data. On the first run (vehicle last-update preference
 * still 0) it fetches tasks with vehicles; otherwise it fetches the full order list. If the local
 * database then holds a task for the current user, the content is replaced with the vertical task
 * list and the host activity is notified. Otherwise progress views are hidden and the no-tasks
 * text and buttons are shown. Pull-to-refresh starts SynchService, and its result arrives through
 * a local broadcast receiver that is active only between onResume and onPause.
 */
package eu.nortetor.tasks;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import eu.fensatia.AuthConstants;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.dorrario.welcome_screen.WelcomePageContent;
import eu.dorrario.welcome_screen.WelcomeScreen;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.User;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.library.TransUtility;
import eu.nortetor.server.Constants;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;
import eu.nortetor.synch.SynchTypeFactory;

public class EmptyTaskListFragment extends TransFragment implements
		View.OnClickListener, ISyncResponse,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Bound in onAttach and called after a fetch finds tasks and the content has been switched.
	 */
	private OnTaskListChanged mSwitchToTaskListCallback;
	
	TransAcceptButton tbGoToTransMessenger;

	/**
	 * At most one fetch exists at a time. It is cancelled in onStop and onDetach.
	 */
	private GetAsyncUserTask task;

	SwipeRefreshLayout mSwipeRefreshLayout;

	Button bHowItWorks;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mSwitchToTaskListCallback = (OnTaskListChanged) activity;
		} catch (ClassCastException e) {
			// Fails at attach time with a message naming the interface the activity must
			// implement.
			throw new ClassCastException(activity.toString() + " must implement TransFragment.OnTaskListChanged");
		}
	}
	
	private SynchResponseReceiver synchResponseReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		// Created once here and registered or unregistered on each resume or pause, so broadcasts
		// are handled only while the fragment is resumed.
		synchResponseReceiver = new SynchResponseReceiver(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_task_list_empty,
				container, false);

		tbGoToTransMessenger = (TransAcceptButton) rootView
				.findViewById(R.id.tbGoToTransMessenger);
		tbGoToTransMessenger.setOnClickListener(this);

		
		bHowItWorks = (Button)rootView.findViewById(R.id.bHowItWorks);
		bHowItWorks.setOnClickListener(this);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.tasksNoTaskSwipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		return rootView;
	}

	@Override
	public void onStart() {

		super.onStart();

		setTitle(R.string.taskListVerticalTitle);

		// Fetching needs an account, because GetAsyncUserTask's constructor reads tokens from it.
		if (AuthConstants.getCurrentAccount(getActivity()) != null)
			getUserTasksFromServer();
	}

	@Override
	public void onStop() {
		// cancel(true) may interrupt the background work. onPostExecute also checks isCancelled,
		// so the UI is not changed after the fragment stops.
		if (task != null)
			task.cancel(true);

		super.onStop();
	}

	@Override
	public void onResume() {
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				synchResponseReceiver,
				new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));
		super.onResume();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				synchResponseReceiver);
		super.onPause();

		// Resets the spinner so a refresh indicator is not left showing when the fragment returns.
		if (mSwipeRefreshLayout != null) {
			mSwipeRefreshLayout.setRefreshing(false);
			mSwipeRefreshLayout.destroyDrawingCache();
			mSwipeRefreshLayout.clearAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.tbGoToTransMessenger:
			NorteTorStatistics.addButtonClickEvent(getActivity(), "EmptyTaskList - MessagesFragment");

			TransUtility.launchTransMessneger(getActivity());

			break;
		case R.id.bHowItWorks:
			// Four tutorial layouts, shown in this order.
			WelcomePageContent[] welcomePageContent = new WelcomePageContent[] { 
					 new WelcomePageContent(R.layout.tutorial_screen1)
					,new WelcomePageContent(R.layout.tutorial_screen2)
					,new WelcomePageContent(R.layout.tutorial_screen3)
					,new WelcomePageContent(R.layout.tutorial_screen4)					
			};
			WelcomeScreen.show(welcomePageContent, getActivity().getSupportFragmentManager());
			break;

		}

	}

	private void getUserTasksFromServer() {

		startAsynTask();
	}

	private void startAsynTask() {
		// Allows at most one fetch at a time. A new task starts only if none exists or the
		// previous one has finished or was cancelled. A pending or running task that was not
		// cancelled is left as it is.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.isCancelled()) {
			task = new GetAsyncUserTask();
			// Passes the locale's language code (for example "pl") as the only parameter.
			// doInBackground falls back to "EN" if none is given.
			task.execute(getResources().getConfiguration().locale.getLanguage());
		}
	}

	/**
	 * Replaces the content only if a current user with a transUser exists and the local order
	 * table has a task for that user id; otherwise it does nothing.
	 */
	private void switchToVerticalTaskList() {

		if (Constants.getInstance().getCurrnetUser() != null
				&& Constants.getInstance().getCurrnetUser().getTransUser() != null) {
			int idUser = Constants.getInstance().getCurrnetUser().getTransUser()
					.getIdTransUser();

			if (DatabaseManager.getInstance().getDBOrder()
					.checkIfUserHaveATask(idUser)) {

				// Zamien zawartosc
				mActivityController.replaceContent(new TaskListVerticalFragment());
				
			}
		}
	}

	class GetAsyncUserTask extends AsyncTask<String, Integer, String> {

		private User mUser;
		
		/**
		 * Runs on the thread that creates the task. It writes the account's access token, the
		 * fixed "Bearer" type and the refresh token onto the shared current user, or onto a new
		 * User if there is none.
		 */
		public GetAsyncUserTask() {
			// Wypelnij dane usera
			
			AccountManager am = AccountManager.get(getActivity());
			Account currAccount = AuthConstants.getCurrentAccount(getActivity());
			
			User u = Constants.getInstance().getCurrnetUser();
			if (u == null) {
				u = new User();
			}
			
			u.setAccessToken(am.peekAuthToken(currAccount, "Bearer"));
			u.setTokenType("Bearer");
			u.setRefreshToken(am.getUserData(currAccount, "REFRESH_TOKEN"));
		
			mUser = u;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {

			Log.d("NorteTorApplication", "START pobieranie zadań dla zalogowanego kierowcy");
			
			try {
				Context context = getActivity();
				if(context != null) {
					String language;
					if (params.length > 0)
						language = params[0];
					else
						language = "EN";

					Account currentAcc = AuthConstants.getCurrentAccount(context);
					
					if (currentAcc != null && context != null) {
						SynchTypeFactory factory = new SynchTypeFactory(context, mUser);
						SynchTypeFactory.SynchTypeAbstract request = null;
						
						SharedPreferences settings = getActivity().getSharedPreferences("Td2", Context.MODE_PRIVATE);		
						Long lastUpdate = settings.getLong(Constants.getSharedPreferencesOptionssynchServiceLastUpdateVehicles(), 0);
						// 0 is the default, meaning the vehicles last-update value was never
						// stored. Only then are tasks and vehicles requested together with the
						// account.
						if(lastUpdate == 0) {
							request = new SynchTypeFactory.SynchTypeTasksVehicles(factory, currentAcc, language);
							request.execute();
						}
						else {
							request = new SynchTypeFactory.SynchTypeOrderListAll(factory, language);
							request.execute();
						}
					}
				}
				
			} catch (Exception ex) {
				// Errors are logged and "Done" is still returned, so onPostExecute runs and shows
				// either the task list or the empty state.
				Crashlytics.logException(ex);
				ex.printStackTrace();
			}

			Log.d("NorteTorApplication", "KONIEC pobierania zadań dla zalogowanego kierowcy");
			
			return "Done";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			if (isCancelled())
				return;

			// Repeats the checks in switchToVerticalTaskList, so the activity callback fires only
			// when the switch actually happened.
			if (Constants.getInstance().getCurrnetUser() != null
					&& Constants.getInstance().getCurrnetUser().getTransUser() != null) {
				int idUser = Constants.getInstance().getCurrnetUser()
						.getTransUser().getIdTransUser();

				if (DatabaseManager.getInstance().getDBOrder()
						.checkIfUserHaveATask(idUser)) {
					switchToVerticalTaskList();
					
					if(mSwitchToTaskListCallback != null)
						mSwitchToTaskListCallback.onTaskListChanged();

				} else
					switchControlsVisibility();
			} else
				switchControlsVisibility();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (task != null)
			task.cancel(true);
	}

	/**
	 * Views are looked up through the activity and each is null-checked. bHowItWorks is looked up
	 * again only if it was never bound.
	 */
	private void switchControlsVisibility() {
		if (this.getActivity() != null) {
			ProgressBar pb = (ProgressBar) this.getActivity().findViewById(
					R.id.pbLoadingSpinner);
			if (pb != null)
				pb.setVisibility(View.GONE);

			TextView tvUpdate = (TextView) this.getActivity().findViewById(
					R.id.tvTaskUpdateInProgress);
			if (tvUpdate != null)
				tvUpdate.setVisibility(View.GONE);

			ImageView imgeCheck = (ImageView) this.getActivity().findViewById(
					R.id.ivCheck);
			if (imgeCheck != null)
				imgeCheck.setVisibility(View.VISIBLE);

			TextView tvNotasks = (TextView) this.getActivity().findViewById(
					R.id.empty_task_list_text);
			if (tvNotasks != null)
				tvNotasks.setVisibility(View.VISIBLE);

			if(bHowItWorks == null)
				bHowItWorks = (Button)getActivity().findViewById(R.id.bHowItWorks);
			if(bHowItWorks != null)
				bHowItWorks.setVisibility(View.VISIBLE);
					
			TransAcceptButton tbGoToTransMessenger = (TransAcceptButton) this
					.getActivity().findViewById(R.id.tbGoToTransMessenger);
			if (tbGoToTransMessenger != null)
				tbGoToTransMessenger.setVisibility(View.VISIBLE);

			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	/**
	 * The refresh path goes through SynchService rather than GetAsyncUserTask. Its result returns
	 * through onResponse.
	 */
	private void getTasksFromServer() {

		SynchIntentBuilder sb = Constants.getIntentBuilder(this.getActivity());
		sb.getIntent().setClass(this.getActivity(), SynchService.class);
		sb.setType(SynchService.SynchType.ORDER_LIST);
		sb.startService();
	}

	@Override
	public void onResponse(SynchService.SynchType method, Bundle data) {
		// Only order-list and order-update results act; other types, such as VEHICLE_UPDATE, are
		// ignored. The spinner stops whether or not tasks were found.
		if (method == SynchService.SynchType.ORDER_LIST || method == SynchService.SynchType.ORDER_UPDATE) {
			switchToVerticalTaskList();
			mSwipeRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		getTasksFromServer();
	}

}
