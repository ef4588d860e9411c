/*
 * Shows one task read from the local database by the id in the fragment arguments: its address,
 * time window, remarks, cargo rows, order settings, activity history, contact person and a map
 * marker. onCreate loads the task and prepares the contact picture loader, and onCreateView builds
 * every section and picks one of three ITaskState objects that decide which action bar is visible.
 * Accept and report clicks start an EventTaskAsyncTask subclass and move the state on at once. The
 * task stores the event in the background, then on the UI thread starts synch, messages the
 * dispatcher, sends an SMS or shows a toast, and redraws the activity list. onStart registers the
 * synch receiver made in onCreateView, and onStop unregisters it and cancels running work.
 */
package eu.nortetor.tasks;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import eu.dorrario.controls.TransRoundedImageView;
import eu.dorrario.controls.TransScrollButton;
import eu.dorrario.controls.TransScrollTwoButtons;
import eu.dorrario.controls.TransToast;
import eu.dorrario.library.SaveBitmap;
import eu.dorrario.library.TransUtility;
import eu.transmessenger.EventData;
import eu.transmessenger.ISocketEventRemote;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Cargo;
import eu.nortetor.db.model.DataSynch;
import eu.nortetor.db.model.Order;
import eu.nortetor.db.model.OrderAdrs;
import eu.nortetor.db.model.OrderBodies;
import eu.nortetor.db.model.OrderLoadType;
import eu.nortetor.db.model.OrderRequirements;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.library.BitmapReceiver;
import eu.nortetor.library.GPSUtility;
import eu.nortetor.library.QuestionDialog;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransMainActivity;
import eu.nortetor.library.dictionaries.TaskEventTypes;
import eu.nortetor.map.BaseMapViewFragment;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.SMSSendTools;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * TaskDetailsFragment shows details of task: info about task like address,
 * loads... , and actions like accepting the task, reporting
 * loading/unloading ...
 * 
 */
public class TaskDetailsFragment extends BaseMapViewFragment implements View.OnClickListener, Response.Listener<Bitmap>, ISyncResponse {

	/**
	 * Remarks longer than this are cut to 117 characters plus "..." so the collapsed text is
	 * exactly this long; setRemarksText also uses this length to tell the collapsed view from the
	 * expanded one.
	 */
	private static final int NUM_OF_MAX_CHARS_IN_REMARKS_TEXT = 120;
	private TextView tvTaskDetailsHeaderAddress;
	private TextView tvTaskDetailsTextAddress;
	private TextView tvTaskDetailsHeaderTimeInterval;
	private TextView tvTaskDetailsTextTimeInterval;
	private TextView tvTaskDetailsHeaderRemarks;
	private TextView tvTextRemarks;
	private TextView tvTaskDetailsHeaderTaskActivity;
	private Button btTaskDetailsAcceptance;
	private Button btTaskDetailsConfirm;
	private Button btTaskDetailsReportProblem;
	private TextView tvTaskDetailsTextTaskActivity;
	private TransScrollButton tsButton;
	private TransScrollTwoButtons tsTwoButtons;
	private FrameLayout mapFrameLayout;
	private View mapViewReplacement;

	private TextView tvTaskDetailsHeaderTaskDetails;
	private TextView tvTaskDetailsTextLoads;
	private TextView tvTaskDetailsTextAdvancedSettings;
	private TextView tvTaskDetailsTextTypeOfLoading;
	private TextView tvTaskDetailsTextBodyType;
	private TextView tvTaskDetailsTextRequirements;
	private TextView tvTaskDetailsTextADRs;
	private TextView tvTaskDetailsLabelTypeOfLoading;
	private TextView tvTaskDetailsLabelBodyType;
	private TextView tvTaskDetailsLabelRequirements;
	private TextView tvTaskDetailsLabelADRs;
	/**
	 * Extra views of the order-settings block, shown and hidden together with the matching labels
	 * and texts in setTaskDetailsSection.
	 */
	private View vTaskDetailsTextTypeOfLoading, vTaskDetailsTextBodyType, vTaskDetailsTextRequirements;
	private ImageView imgTaskDetailsRemarksMoreMarker;
	private TextView tvTaskDetailsContactPersonName;
	private Button btTaskDetailsWrite;
	private Button btTaskDetailsCall;
	private TransScrollTwoButtons tsTaskDetailsTwoButtonsLoadingUnloading;
	private TransRoundedImageView imgTaskDetailsContactPersonAvatar;
	/**
	 * Set in onCreate by comparing the contact person's id with the logged-in user's id; when
	 * true, the name, avatar and the call and write buttons are hidden.
	 */
	private boolean mContactPersonIsCurrentUser = false;

	/**
	 * Time in milliseconds of the last call click that was let through; 0 means any next click is
	 * accepted.
	 */
	private long mLastTaskDetailsCallClickTime = 0;

	private LinearLayout llTaskDetails;

	private TransToast toast;

	/**
	 * Bundle key under which newInstance stores the task id and onCreate reads it back.
	 */
	private static final String NORTETOR_TASK_ID = "task_id";

	/**
	 * Task with its order, loaded in onCreate; stays null when the fragment has no arguments, and
	 * then onCreateView builds no task sections.
	 */
	private Task task;
	
	private TaskDetailsFragmentLoadsListAdapter taskDetailsLoadListAdapter;

	/***
	 * receiver - this receiver is registered for listen to synch service
	 */
	private SynchResponseReceiver synchResponseReceiver;

	/**
	 * Made in onCreate only when the contact person has a picture row in the database; onStart
	 * starts the load and onStop cancels it.
	 */
	private BitmapReceiver mBitmapReceiver;

	/**
	 * Created together with mBitmapReceiver, so both are null or both are set.
	 */
	private ContactPersonPictureListener mContactPersonPictureListener;
	//in EventTaskAsyncTask
	//accept button pressed
	EventTaskAsyncTask<TaskEvent> acceptTask;
	//reportLoadinUnloading button pressed
	EventTaskAsyncTask<TaskEvent> reportTask;

	/***
	 * mState - task state
	 */
	private ITaskState mState;
	/**
	 * The three states are made once per fragment; mState points at one of them and changeButtons
	 * only moves forward: not accepted, then not reported, then reported.
	 */
	private ITaskState mTaskNotAcceptedState = new TaskNotAcceptedState();
	private ITaskState mTaskLoadingUnloadingNotReportedState = new TaskLoadingUnloadingNotReportedState();
	private ITaskState mTaskLoadingUnloadingReportedState = new TaskLoadingUnloadingReportedState();
	/**
	 * Holds the most recently inflated cargo row; each loadListSectionAdapter call replaces it
	 * after the previous row is already in llTaskDetails.
	 */
	private View loadListSectionView;

	// creates fragment showing the task with the given id
	public static TaskDetailsFragment newInstance(int idTask) {
		// Keeping the id in the arguments Bundle, not in a field, lets the system recreate the
		// fragment with the same task.
		TaskDetailsFragment taskDetailsFragment = new TaskDetailsFragment();
		Bundle bl = new Bundle();
		bl.putInt(NORTETOR_TASK_ID, idTask);
		taskDetailsFragment.setArguments(bl);
		return taskDetailsFragment;
	}

	/***
	 * set current state of task @param state
	 */
	void setState(ITaskState state) {
		// Called only by the state objects from changeButtons, before they start the hide
		// animation of their bar.
		mState = state;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Cleared so the first call click after the fragment comes back is never treated as a
		// repeat.
		mLastTaskDetailsCallClickTime = 0;
		//register receiver for responses of synch service
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(synchResponseReceiver,
				new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));
		super.setTitle(R.string.taskDetailsTitle);

		// The picture load is restarted on each start because onStop cancels it.
		if (mBitmapReceiver != null && mContactPersonPictureListener != null) {
			mBitmapReceiver.getBitmap(getActivity(), mContactPersonPictureListener, mContactPersonPictureListener);
		}
	}
	
	
	//close background tasks, synch and stops processing
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart; running accept or report tasks are cancelled so
		// their UI steps do not run on a stopped fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchResponseReceiver);
		cancelTask(acceptTask);
		cancelTask(reportTask);
		if(mBitmapReceiver != null) {
			mBitmapReceiver.cancel();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One toast shared by setToastText, the SMS dialog buttons and the async tasks.
		toast = new TransToast(getActivity());
		Bundle arguments = getArguments();
		if (arguments != null) {
			// getTaskWithOrder loads the task together with its order, which the cargo rows,
			// settings and contact sections all read.
			task = DatabaseManager.getInstance().getDBTask().getTaskWithOrder(arguments.getInt(NORTETOR_TASK_ID));
			Order mOrder = task.getOrder();
			// The cargo adapter, the contact-person flag and the picture loader are only prepared
			// when a user is logged in and the task has an order.
			if (Constants.getInstance().getCurrnetUser() != null && mOrder != null) {
				// The adapter gets its own ArrayList copy of the order's cargoes.
				taskDetailsLoadListAdapter = new TaskDetailsFragmentLoadsListAdapter(getActivity(),
						R.layout.order_details_popup_list_sectionitem, new ArrayList<Cargo>(task.getOrder()
								.getCargoes()));
				TransUser mContactPerson = mOrder.getContactPerson();
				if (mContactPerson != null) {
					// Ids are compared as primitives; with no contact person the flag keeps its
					// default false.
					mContactPersonIsCurrentUser = mContactPerson.getIdTransUser() == Constants.getInstance()
							.getCurrnetUser().getTransUser().getIdTransUser();
				}
				if (mContactPerson != null && mContactPerson.getPicture() != null) {
					Picture mPicture = null;
					try {
						// The picture row is looked up by id; a SQLException is printed and leaves
						// both picture fields null, so no avatar load is started.
						mPicture = DatabaseManager
								.getInstance()
								.getDBNorteTorHelper()
								.getPictureDao()
								.queryForId(mContactPerson.getPicture().getIdPicture());
						if (mPicture != null) {
							mBitmapReceiver = new BitmapReceiver.ProfileBitmap(new SaveBitmap.SaveProfilePhoto(), mPicture,
									mContactPerson);
							mContactPersonPictureListener = new ContactPersonPictureListener();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}
			}
		}
	}

	private void setToastText(int idToastString) {
		// Only positive resource ids are used; 0 or a negative id falls back to the acceptance
		// info text.
		if (idToastString > 0) {
			toast.getToastText().setText(idToastString);
		} else {
			toast.getToastText().setText(R.string.taskDetailsAcceptanceInfo);

		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated first and passed to the base map fragment so it can set up its
		// map inside this layout.
		rootView = inflater.inflate(R.layout.fragment_task_details, container, false);
		super.onCreateView(inflater, (ViewGroup) rootView, savedInstanceState);

		mapFrameLayout = (FrameLayout) rootView.findViewById(R.id.taskDetailsMapFrameLayout);
		mapViewReplacement = rootView.findViewById(R.id.taskDetailsMapViewReplacement);

		// All sections need the task; without it only the synch receiver is created below.
		if (task != null) {
			//creation of Task details section and event buttons, depending on task type
			setTaskDetailsSection(task, inflater);
			setTaskAsReviewed();
			try {
				if (mapView != null) {
					mapView.setClickable(false);
					mapView.setBuiltInZoomControls(false);

					// Zoom is limited to levels 6 to 16, and clicks and built-in zoom controls are
					// off, so the map only previews the marker.
					mapView.getModel().mapViewPosition.setZoomLevelMin((byte) 6);
					mapView.getModel().mapViewPosition.setZoomLevelMax((byte) 16);
					// A marker is placed only when latitude or longitude is above 0; a task at 0/0
					// gets no marker.
					if (task.getLat() > 0 || task.getLon() > 0) {
						// Compared case-insensitively here; any type other than "loading" gets the
						// unloading icon.
						if (task.getTaskType().toLowerCase().equals("loading")) {
							setMarker(task.getLat(), task.getLon(), R.drawable.poi_load);
						} else {
							setMarker(task.getLat(), task.getLon(), R.drawable.poi_unload);
						}
					}
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
				Crashlytics.logException(ex);
			}

			tvTaskDetailsHeaderAddress = (TextView) rootView.findViewById(R.id.tvTaskDetailsHeaderAddress);
			if (task.getTaskType().toLowerCase().equals("loading")) {
				tvTaskDetailsHeaderAddress.setText(R.string.taskDetailsLoad);
			} else {
				tvTaskDetailsHeaderAddress.setText(R.string.taskDetailsUnload);
			}
			tvTaskDetailsTextAddress = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextAddress);

			// Built as: company line, then street with optional number and a comma, postcode,
			// city, then the note on its own line. Example: company "Depot", street "Main", number
			// "5", postcode "12345", city "Town" gives "Depot\nMain 5, 12345 Town".
			String taskDetailAddressText = "";

			if (task.getCompanyName() != null && task.getCompanyName().length() > 0) {
				taskDetailAddressText += task.getCompanyName() + "\n";
			}

			if (task.getStreet() != null && task.getStreet().length() > 0) {
				taskDetailAddressText += task.getStreet();

				if (task.getNumber() != null && task.getNumber().length() > 0) {
					taskDetailAddressText += " " + task.getNumber() + ", ";
				} else {
					taskDetailAddressText += ", ";
				}
			}
			if (task.getPostCode() != null && task.getPostCode().length() > 0) {
				taskDetailAddressText += task.getPostCode() + " ";
			}
			taskDetailAddressText += task.getCity();

			if (task.getAddressNote() != null && task.getAddressNote().length() > 0) {
				taskDetailAddressText += "\r\n" + task.getAddressNote();
			}
			tvTaskDetailsTextAddress.setText(taskDetailAddressText);

			tvTaskDetailsHeaderTimeInterval = (TextView) rootView.findViewById(R.id.tvTaskDetailsHeaderTimeInterval);
			tvTaskDetailsTextTimeInterval = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextTimeInterval);
			// Falls back to today's date when the task has no date.
			String dayOfDelivery = TransUtility.convertDateToString(Calendar.getInstance().getTime(), "dd.MM.yyyy");
			if (task.getDate() != null) {
				dayOfDelivery = TransUtility.convertDateToString(task.getDate(), "dd.MM.yyyy");
			}
			// Four cases: no times hides the section; only an end time gives "date to HH:mm"; only
			// a start time gives "date from HH:mm"; both give "date, HH:mm - HH:mm", e.g.
			// "05.03.2024, 08:00 - 12:00".
			if (task.getStartTime() == null && task.getEndTime() == null) {
				// add nothing
				tvTaskDetailsTextTimeInterval.setVisibility(View.GONE);
				tvTaskDetailsHeaderTimeInterval.setVisibility(View.GONE);
			} else if (task.getStartTime() == null && task.getEndTime() != null) {
				// add EndTime
				tvTaskDetailsTextTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsHeaderTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsTextTimeInterval.setText(dayOfDelivery + " "
						+ getResources().getString(R.string.taskListVerticalTo) + " "
						+ TransUtility.convertDateToHourMinuteString(task.getEndTime()));
			} else if (task.getStartTime() != null && task.getEndTime() == null) {
				// add StartTime
				tvTaskDetailsTextTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsHeaderTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsTextTimeInterval.setText(dayOfDelivery + " "
						+ getResources().getString(R.string.taskListVerticalFrom) + " "
						+ TransUtility.convertDateToHourMinuteString(task.getStartTime()));
			} else {
				tvTaskDetailsTextTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsHeaderTimeInterval.setVisibility(View.VISIBLE);
				tvTaskDetailsTextTimeInterval.setText(dayOfDelivery + ", "
						+ TransUtility.convertDateToHourMinuteString(task.getStartTime()) + " - "
						+ TransUtility.convertDateToHourMinuteString(task.getEndTime()));
			}

			tvTaskDetailsHeaderRemarks = (TextView) rootView.findViewById(R.id.tvTaskDetailsHeaderRemarks);
			tvTextRemarks = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextRemarks);
			imgTaskDetailsRemarksMoreMarker = (ImageView) rootView.findViewById(R.id.taskDetailsTextRemarksMoreMarker);
			// Clicking the marker calls setRemarksText again, which toggles the remarks between
			// cut and full text.
			imgTaskDetailsRemarksMoreMarker.setOnClickListener(this);
			// The first call also sets whether the map or its replacement view is visible.
			setRemarksText();

			tvTaskDetailsHeaderTaskActivity = (TextView) rootView.findViewById(R.id.tvTaskDetailsHeaderTaskActivity);
			tvTaskDetailsTextTaskActivity = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextTaskActivity);
			setActivityTask();

			// Used as the hide-animation listener of both the accept bar and the loading/unloading
			// bar. changeButtons sets the next state before calling hide, so mState already points
			// at the new state when onAnimationEnd calls showButtons, and the next bar appears
			// once the old one has gone.
			Animation.AnimationListener buttonsAnimation = new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mState.showButtons();
				}
			};

			tsButton = (TransScrollButton) rootView.findViewById(R.id.tsTaskDetailsButton);
			tsButton.setAnimationHideListener(buttonsAnimation);
			// The accept button is the single button inside the one-button scroll bar.
			btTaskDetailsAcceptance = (Button) tsButton.findViewById(R.id.btTransScroll);
			btTaskDetailsAcceptance.setOnClickListener(this);

			tsTwoButtons = (TransScrollTwoButtons) rootView.findViewById(R.id.tsTaskDetailsTwoButtons);
			tsTaskDetailsTwoButtonsLoadingUnloading = (TransScrollTwoButtons) rootView
					.findViewById(R.id.tsTaskDetailsTwoButtonsLoadingUnloading);
			tsTaskDetailsTwoButtonsLoadingUnloading.setAnimationHideListener(buttonsAnimation);

			if( task != null ){
				// Compared case-sensitively here, unlike the marker and address header checks
				// above.
				if (task.getTaskType().equals("loading")) {
					tsTaskDetailsTwoButtonsLoadingUnloading.getTransButtonLeft()
							.setText(R.string.taskDetailsReportLoading);
				} else {
					tsTaskDetailsTwoButtonsLoadingUnloading.getTransButtonLeft().setText(
							R.string.taskDetailsReportUnloading);
				}
				// The left button of this bar reports loading or unloading; the states wire its
				// right button as the problem button.
				tsTaskDetailsTwoButtonsLoadingUnloading.getTransButtonLeft().setOnClickListener(this);
			}
			
				

			// The left button of the two-button bar is confirm; its right button becomes the
			// problem button in the reported state.
			btTaskDetailsConfirm = (Button) tsTwoButtons.findViewById(R.id.btTransScrollLeft);
			btTaskDetailsConfirm.setOnClickListener(this);
			// Once any confirmation event exists, the confirm button is relabelled as an update.
			TaskEvent confirmEvent = task.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
			if (confirmEvent != null) {
				btTaskDetailsConfirm.setText(getResources().getString(R.string.taskUpdate));
			}

			imgTaskDetailsContactPersonAvatar = (TransRoundedImageView) rootView
					.findViewById(R.id.triTaskDetailsContactPersonAvatar);
			tvTaskDetailsContactPersonName = (TextView) rootView.findViewById(R.id.tvTaskDetailsContactPersonName);
			btTaskDetailsWrite = (Button) rootView.findViewById(R.id.btTaskDetailsWrite);
			btTaskDetailsWrite.setOnClickListener(this);
			btTaskDetailsCall = (Button) rootView.findViewById(R.id.btTaskDetailsCall);
			btTaskDetailsCall.setOnClickListener(this);

			// Contact controls are shown only when the order has a contact person who is not the
			// logged-in user.
			if (task.getOrder().getContactPerson() != null && !mContactPersonIsCurrentUser) {
				btTaskDetailsCall.setVisibility(View.VISIBLE);
				btTaskDetailsWrite.setVisibility(View.VISIBLE);
				imgTaskDetailsContactPersonAvatar.setVisibility(View.VISIBLE);
				tvTaskDetailsContactPersonName.setText(task.getOrder().getContactPerson().getFullName());
				tvTaskDetailsContactPersonName.setVisibility(View.VISIBLE);
			} else {
				tvTaskDetailsContactPersonName.setVisibility(View.GONE);
				btTaskDetailsCall.setVisibility(View.GONE);
				btTaskDetailsWrite.setVisibility(View.GONE);
				imgTaskDetailsContactPersonAvatar.setVisibility(View.GONE);
			}

			if( task != null)
			{
				//check if task is accepted
				if (task.getUserAcceptanceTime() == null || task.getEventByType("LbGeoStatTaskAcceptance") == null) {
					mState = mTaskNotAcceptedState;//not accepted
					//check if task loading/unloading is reported
				} else if (task.getEventByType("LbGeoStatReportEntry") == null ) {					
					mState = mTaskLoadingUnloadingNotReportedState;//Loading/unloading not reported
				}else {
					mState = mTaskLoadingUnloadingReportedState;//Loading/unloading reported
				}
			}
			// Lays out the bars without animation for the chosen state; it needs all bars and
			// buttons found above.
			mState.setControls();
		}

		// Created on each view creation so onStart has a receiver to register, whether or not a
		// task was loaded.
		synchResponseReceiver = new SynchResponseReceiver(this);
		// The current-position control of the base map view is hidden because this map only shows
		// the task location.
		currentPos.setVisibility( View.GONE );		
		return rootView;
	}

	// on click - parent method is included
	@Override
	public void onClick(View v) {
		// Logs the id of every clicked view before dispatch.
		Log.d("NorteTorApplication", "name " + v.getId());
		// The base map fragment handles its own controls first; the checks below compare the view
		// against this fragment's buttons.
		super.onClick(v);
		if (v == imgTaskDetailsRemarksMoreMarker) {
			setRemarksText();
		// ACTION CALL	
		} else if (v == btTaskDetailsCall) {
			// A call needs an order, a contact person and a phone longer than 5 characters after
			// trimming; otherwise an info toast is shown. A device with nothing that can place the
			// call gets a short toast.
			if (!ignoreMoronClicks()) {
				try {
					if (task.getOrder() != null && task.getOrder().getContactPerson() != null
							&& task.getOrder().getContactPerson().getPhone() != null
							&& task.getOrder().getContactPerson().getPhone().trim().length() > 5) {
						TransUtility.callAction(task.getOrder().getContactPerson().getPhone(), getActivity());
						} else {
						showInfoToast(R.string.DispatcherNoPhoneNumberInfo, R.drawable.ic_close_large);
						}
					} catch (ActivityNotFoundException e) {
						// deviceNoFuncionality
						// message for result
						Toast.makeText(getActivity(), R.string.deviceNoFuncionality, Toast.LENGTH_SHORT).show();
						}	
			}
			// ACTION SEND MESSAGE
		
		//'regular' messaging outside of Nortetor App, open via Transmessenger
		} else if (v == btTaskDetailsWrite) {
			// Messaging opens the conversation screen of the external messenger app with the
			// contact's trans id, first name and surname; if that app is not installed, a dialog
			// about it is shown.
			if (task.getOrder().getContactPerson() != null) {
				//messenger is NOT installed, hence messaging cannot be performed
				if (!eu.nortetor.library.TransUtility.isAppInstalled(getActivity(), "eu.tmapplication")) {
					eu.nortetor.library.TransUtility.showDialogAboutTransMessenger(getActivity());
				} else {
					Intent launchIntent = new Intent();
					launchIntent.setAction("eu.tmapplication.CONVERSATION");
					ComponentName componentName = new ComponentName("eu.tmapplication",
							"eu.tmapplication.contacts.ActivityConversation");
					launchIntent.setComponent(componentName);
					launchIntent.putExtra("fragmentName", "eu.tmapplication.contacts.ConversationFragment");
					launchIntent.putExtra("receiverTtransId", task.getOrder().getContactPerson().getTransId());
					launchIntent.putExtra("receiverFirstName", task.getOrder().getContactPerson().getName());
					launchIntent.putExtra("receiverSurname", task.getOrder().getContactPerson().getSurname());
					startActivity(launchIntent);
				}
			}
			//BUTTON CONFIRM
		} else if (v == btTaskDetailsConfirm && !tsButton.isAnimationInProgress() && !tsTwoButtons.isAnimationInProgress()) {
			if( ((TransMainActivity)getActivity()).checkFragmentIsVisible(TaskConfirmationFragment.class) )
				((TransMainActivity)getActivity()).closeMenu();
			else
				mActivityController.switchContent(TaskConfirmationFragment.newInstance(task.getIdTask()));
			//BUTTON TASK PROBLEM 
		} else if (v == btTaskDetailsReportProblem && !tsButton.isAnimationInProgress() && !tsTwoButtons.isAnimationInProgress()) {
			// Same guard as confirm, for the problem screen.
			if( ((TransMainActivity)getActivity()).checkFragmentIsVisible(TaskProblem.class) )
				((TransMainActivity)getActivity()).closeMenu();
			else
				mActivityController.switchContent(TaskProblem.newInstance(task.getIdTask()));
		//BUTTON - ACCEPT TASK
		} else if (v == btTaskDetailsAcceptance) {
			// create task event
			TaskEvent event = TaskEvent.prepareTaskEvent("LbGeoStatTaskAcceptance", task);
			// prepareTaskEvent may return null, and then nothing is started and the state stays
			// the same.
			if (event != null) {
				// accept task(eventasync task
				acceptTask =  new AcceptTaskAsyncTask(task, getActivity());
				// The state changes right after execute, without waiting for the background save,
				// so the buttons move on even if saving fails.
				acceptTask.execute(event);
				//BUTTON - TASK STATE CHANGE - change the view from accepted to reporting loading/unloading
				mState.changeButtons();
			}
		// BUTTON report loading/unloading
		} else if (v == tsTaskDetailsTwoButtonsLoadingUnloading.getTransButtonLeft()) {
			String type = "LbGeoStatReportEntry";
			TaskEvent event = TaskEvent.prepareTaskEvent(type, task);
			// Same flow as acceptance, with a report-entry event and the report task.
			if (event != null) {
				// report loading/unloading
				reportTask =  new ReportLoadinUnloadingAsyncTask(task, getActivity());
				reportTask.execute(event);
				/***
				 * change of button Loading/unloading and view
				 * REPORT LOADING/UNLOADING IS ASYNC, BUT ACTION IS PERFORMED!
				 */
				mState.changeButtons();
			}
		}
	}

/***
 *  prevent calling the contact person multiple times in a row
 */
	private Boolean ignoreMoronClicks() {
		// clicks within 4 seconds of the last accepted one are ignored
		long current = new Date().getTime();
		// toSeconds truncates, so with the last accepted click at 10:00:00.000 a click at
		// 10:00:03.900 counts as 3 s and is ignored, and one at 10:00:04.000 is accepted. Ignored
		// clicks do not move the timestamp, so the window counts from the last accepted click.
		Boolean result = TimeUnit.MILLISECONDS.toSeconds(current - mLastTaskDetailsCallClickTime) < 4;
		if (!result) {
			mLastTaskDetailsCallClickTime = new Date().getTime();
		}
		return result;		
	}

	/**
	 * Uses a new toast with its own text and icon, leaving the shared toast untouched.
	 */
	private void showInfoToast(int idMsgTextToShow, int idIconToShow) {
		TransToast toast = new TransToast(getActivity());
		toast.getToastText().setText(idMsgTextToShow);
		toast.getToastImage().setImageResource(idIconToShow);
		toast.show();
	}

	/**
	 * ActivityTask is object used to put activity to task.
	 * 
	 */
	class ActivityTask {
		/**
		 * Line shown in the activity list after the formatted date.
		 */
		private String text;
		/**
		 * Sort key for the activity list; may be null, and such entries are sorted last.
		 */
		private Date date;

		public ActivityTask(String iText, Date iDate) {
			this.text = iText;
			this.date = iDate;
		}

		public String getText() {
			return this.text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public Date getDate() {
			return date;
		}

		public void setDate(Date date) {
			this.date = date;
		}
	}

	/**
	 * Creates comparator for objects of type ActivityTask, which orders them
	 * by date, newest first, entries without date last.
	 * 
	 */
	private Comparator<ActivityTask> getActivityTaskComparator() {
		// Arguments of compareTo are swapped so later dates come first; a missing date compares
		// greater, so it sorts after any dated entry.
		return new Comparator<ActivityTask>() {
			public int compare(ActivityTask t1, ActivityTask t2) {
				if (t1.getDate() == null && t2.getDate() == null) {
					return 0;
				}
				if (t1.getDate() == null) {
					return 1;
				}
				if (t2.getDate() == null) {
					return -1;
				}
				return t2.getDate().compareTo(t1.getDate());
			}
		};
	}

	private void loadListSectionAdapter(Cargo iCargo, boolean eventBar) {
		// Inflates one row per cargo and appends it to llTaskDetails, so setTaskDetailsSection
		// must have found llTaskDetails before calling this.
		loadListSectionView = View.inflate(getActivity(), R.layout.order_details_popup_list_sectionitem, null);
		TaskDetailsFragmentLoadListViewHolder orderDetailsPopupLoadListViewHolder = new TaskDetailsFragmentLoadListViewHolder();
		orderDetailsPopupLoadListViewHolder.tvLoadName = (TextView) loadListSectionView
				.findViewById(R.id.tvOrderDetailsPopupLoadName);
		orderDetailsPopupLoadListViewHolder.tvLoadDescription = (TextView) loadListSectionView
				.findViewById(R.id.tvOrderDetailsPopupLoadDescription);
		orderDetailsPopupLoadListViewHolder.tvLoadProperties = (TextView) loadListSectionView
				.findViewById(R.id.tvOrderDetailsPopupLoadProperties);
		// HTML text rendered by Html.fromHtml: each label is wrapped in a black font tag and
		// properties are separated by <br>.
		StringBuilder otherProperties = new StringBuilder();
		if (iCargo != null) {
			// Empty name or description hides its line instead of showing an empty text.
			if (iCargo.getName() != null && iCargo.getName().length() > 0) {
				orderDetailsPopupLoadListViewHolder.tvLoadName.setText(iCargo.getName());
				orderDetailsPopupLoadListViewHolder.tvLoadName.setVisibility(View.VISIBLE);
			} else {
				orderDetailsPopupLoadListViewHolder.tvLoadName.setVisibility(View.GONE);
			}
			if (iCargo.getDescription() != null && iCargo.getDescription().length() > 0) {
				orderDetailsPopupLoadListViewHolder.tvLoadDescription.setText(iCargo.getDescription());
				orderDetailsPopupLoadListViewHolder.tvLoadDescription.setVisibility(View.VISIBLE);
			} else {
				orderDetailsPopupLoadListViewHolder.tvLoadDescription.setVisibility(View.GONE);
			}
			otherProperties.append("<font color=#000>" +
					getActivity().getResources().getString(R.string.orderDetailsPopupWeight) + "</font>");
			if (iCargo.getWeight() != null && iCargo.getWeight() > 0) {
				// A value is printed without decimals when it equals its own whole part as a
				// float: weight 12.0 gives " 12t", 12.5 gives " 12.5t", and null or 0 gives " -".
				// The volume, size and piece entries below follow the same rule.
				if ((iCargo.getWeight().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getWeight()).intValue())).floatValue()) {
					otherProperties.append(" " + Float.valueOf(iCargo.getWeight()).intValue() + "t");
				} else {
					otherProperties.append(" " + iCargo.getWeight() + "t");
				}
			} else {
				otherProperties.append(" -");
			}

			otherProperties.append("<br><font color=#000>" + getActivity().getResources().getString(R.string.orderDetailsPopupVolume) + "</font>");
			if (iCargo.getCapacity() != null && iCargo.getCapacity() > 0) {
				if ((iCargo.getCapacity().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getCapacity()).intValue())).floatValue()) {
					// Volume gets a small superscript 3 after "m".
					otherProperties.append(" " + Float.valueOf(iCargo.getCapacity()).intValue() + "m<sup><small>3</small></sup>");
				} else {
					otherProperties.append(" " + iCargo.getCapacity().toString() + "m<sup><small>3</small></sup>");
				}
			} else {
				otherProperties.append(" -");
			}


			otherProperties.append("<br><font color=#000>" + getActivity().getResources().getString(R.string.orderDetailsPopupHeight) + "</font>");
			if (iCargo.getHeight() != null && iCargo.getHeight() > 0) {
				if ((iCargo.getHeight().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getHeight()).intValue())).floatValue()) {
					otherProperties.append(" " + Float.valueOf(iCargo.getHeight()).intValue() + "m");
				} else {
					otherProperties.append(" " + iCargo.getHeight().toString() + "m");
				}
			} else {
				otherProperties.append(" -");
			}

			otherProperties.append("<br><font color=#000>" + getActivity().getResources().getString(R.string.orderDetailsPopupWidth) + "</font>");
			if (iCargo.getWidth() != null && iCargo.getWidth() > 0) {
				if ((iCargo.getWidth().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getWidth()).intValue())).floatValue()) {
					otherProperties.append(" " + Float.valueOf(iCargo.getWidth()).intValue() + "m");
				} else {
					otherProperties.append(" " + iCargo.getWidth().toString() + "m");
				}
			} else {
				otherProperties.append(" -");
			}

			otherProperties.append("<br><font color=#000>" + getActivity().getResources().getString(R.string.orderDetailsPopupLength) + "</font>");
			if (iCargo.getLength() != null && iCargo.getLength() > 0) {
				if ((iCargo.getLength().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getLength()).intValue())).floatValue()) {
					otherProperties.append(" " + Float.valueOf(iCargo.getLength()).intValue() + "m");
				} else {
					otherProperties.append(" " + iCargo.getLength().toString() + "m");
				}
			} else {
				otherProperties.append(" -");
			}

			otherProperties.append("<br><font color=#000>" + getActivity().getResources().getString(R.string.orderDetailsPopupNumberOfPieces) + "</font>");
			if (iCargo.getAmount() != null && iCargo.getAmount() > 0) {
				if ((iCargo.getAmount().floatValue()) == Float
						.valueOf(String.valueOf(Float.valueOf(iCargo.getAmount()).intValue())).floatValue()) {
					// The pieces entry appends the items resource text right after the number.
					otherProperties.append(" " + Float.valueOf(iCargo.getAmount()).intValue()
							+ getActivity().getResources().getString(R.string.orderDetailsPopupItems));
				} else {
					otherProperties.append(" " + iCargo.getAmount().toString() + getActivity().getResources().getString(R.string.orderDetailsPopupItems));
				}
			} else {
				otherProperties.append(" -");
			}

		}
		// With a null cargo the properties text is empty and the name and description keep their
		// layout defaults.
		orderDetailsPopupLoadListViewHolder.tvLoadProperties.setText(Html.fromHtml(otherProperties.toString()));
		View loadSectionViewBar = loadListSectionView.findViewById(R.id.vOrderDetailsPopupLoadItemDivider);
		// The divider is hidden on the last row, because the caller passes whether more cargoes
		// follow.
		if (!eventBar) {
			loadSectionViewBar.setVisibility(View.GONE);
		} else {
			loadSectionViewBar.setVisibility(View.VISIBLE);
		}
		llTaskDetails.addView(loadListSectionView);
	}


	/**
	 * Finds the task-details views, adds one row per cargo, then shows the loads header with a
	 * count and the order-settings block only for data that exists.
	 */
	public void setTaskDetailsSection(Task iTask, LayoutInflater inflater) {
		tvTaskDetailsHeaderTaskDetails = (TextView) rootView.findViewById(R.id.tvTaskDetailsHeaderTaskDetails);
		tvTaskDetailsTextLoads = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextLoads);
		llTaskDetails = (LinearLayout) rootView.findViewById(R.id.llTaskDetails);
		tvTaskDetailsTextAdvancedSettings = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextAdvancedSettings);
		tvTaskDetailsTextTypeOfLoading = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextTypeOfLoading);
		tvTaskDetailsTextBodyType = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextBodyType);
		tvTaskDetailsTextRequirements = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextRequirements);
		tvTaskDetailsTextADRs = (TextView) rootView.findViewById(R.id.tvTaskDetailsTextADRs);
		tvTaskDetailsLabelTypeOfLoading = (TextView) rootView.findViewById(R.id.tvTaskDetailsLabelTypeOfLoading);
		tvTaskDetailsLabelBodyType = (TextView) rootView.findViewById(R.id.tvTaskDetailsLabelBodyType);
		tvTaskDetailsLabelRequirements = (TextView) rootView.findViewById(R.id.tvTaskDetailsLabelRequirements);
		tvTaskDetailsLabelADRs = (TextView) rootView.findViewById(R.id.tvTaskDetailsLabelADRs);
		vTaskDetailsTextTypeOfLoading = rootView.findViewById(R.id.vTaskDetailsTextTypeOfLoading);
		vTaskDetailsTextBodyType = rootView.findViewById(R.id.vTaskDetailsTextBodyType);
		vTaskDetailsTextRequirements = rootView.findViewById(R.id.vTaskDetailsTextRequirements);
		if (iTask.getOrder() != null && iTask.getOrder().getCargoes() != null
				&& iTask.getOrder().getCargoes().size() > 0) {
			Iterator<Cargo> iteratorCargo = iTask.getOrder().getCargoes().iterator();
			while (iteratorCargo.hasNext()) {
				// hasNext is read after next, so it is false only for the last cargo, which then
				// gets no divider.
				loadListSectionAdapter(iteratorCargo.next(), iteratorCargo.hasNext());
			}
		}

		if (iTask.getOrder() != null) {
			boolean showTaskDetailsLoads;
			if (iTask.getOrder().getCargoes() != null && iTask.getOrder().getCargoes().size() > 0) {
				showTaskDetailsLoads = true;
			} else {
				showTaskDetailsLoads = false;
			}

			boolean showTaskDetailsAdvancedSettings;
			// Settings are shown when cargoes, ADRs, bodies or load types exist; requirements
			// alone do not turn the block on.
			if ((iTask.getOrder().getCargoes() != null && iTask.getOrder().getCargoes().size() > 0)
					|| (iTask.getOrder().getAdrs() != null && iTask.getOrder().getAdrs().size() > 0)
					|| (iTask.getOrder().getBodies() != null && iTask.getOrder().getBodies().size() > 0)
					|| (iTask.getOrder().getLoadTypes() != null && iTask.getOrder().getLoadTypes().size() > 0)) {
				showTaskDetailsAdvancedSettings = true;
			} else {
				showTaskDetailsAdvancedSettings = false;
			}

			// With neither loads nor settings the whole details header and all settings views are
			// hidden.
			if (!showTaskDetailsLoads && !showTaskDetailsAdvancedSettings) {
				tvTaskDetailsHeaderTaskDetails.setVisibility(View.GONE);
				tvTaskDetailsTextLoads.setVisibility(View.GONE);
				tvTaskDetailsTextAdvancedSettings.setVisibility(View.GONE);
				tvTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
				tvTaskDetailsTextBodyType.setVisibility(View.GONE);
				tvTaskDetailsTextRequirements.setVisibility(View.GONE);
				tvTaskDetailsTextADRs.setVisibility(View.GONE);
				tvTaskDetailsLabelTypeOfLoading.setVisibility(View.GONE);
				tvTaskDetailsLabelBodyType.setVisibility(View.GONE);
				tvTaskDetailsLabelRequirements.setVisibility(View.GONE);
				tvTaskDetailsLabelADRs.setVisibility(View.GONE);
				vTaskDetailsTextBodyType.setVisibility(View.GONE);
				vTaskDetailsTextRequirements.setVisibility(View.GONE);
				vTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
			} else {
				tvTaskDetailsHeaderTaskDetails.setVisibility(View.VISIBLE);
				if (showTaskDetailsLoads) {
					tvTaskDetailsTextLoads.setVisibility(View.VISIBLE);
					// Appends the count to the existing label, e.g. three cargoes give "<label>
					// (3)".
					tvTaskDetailsTextLoads.setText(tvTaskDetailsTextLoads.getText() + " ("
							+ iTask.getOrder().getCargoes().size() + ")");
				} else {
					tvTaskDetailsTextLoads.setVisibility(View.GONE);
				}
				if (showTaskDetailsAdvancedSettings) {
					tvTaskDetailsTextAdvancedSettings.setVisibility(View.VISIBLE);
					vTaskDetailsTextBodyType.setVisibility(View.VISIBLE);
					vTaskDetailsTextRequirements.setVisibility(View.VISIBLE);
					vTaskDetailsTextTypeOfLoading.setVisibility(View.VISIBLE);
					tvTaskDetailsTextTypeOfLoading.setVisibility(View.VISIBLE);
					tvTaskDetailsLabelTypeOfLoading.setVisibility(View.VISIBLE);

					if (iTask.getOrder().getLoadTypes() != null && iTask.getOrder().getLoadTypes().size() > 0) {
						// Labels are joined with "<br>" and the last 4 characters are cut off when
						// the text ends with '>', e.g. "A<br>B<br>" becomes "A<br>B". If no entry
						// has a dictionary label, the label gets " -" and the text is hidden.
						String loadTypesValues = "";
						for (OrderLoadType mOrderLoadType : iTask.getOrder().getLoadTypes()) {
							if (mOrderLoadType.getDictionaryLoadType() != null) {
								loadTypesValues += mOrderLoadType.getDictionaryLoadType().getLabel() + "<br>";
							}
						}
						if (loadTypesValues.length() > 0) {
							if (loadTypesValues.charAt(loadTypesValues.length() - 1) == '>') {
								loadTypesValues = (String) loadTypesValues.subSequence(0, loadTypesValues.length() - 4);
							}
						} else {
							tvTaskDetailsLabelTypeOfLoading.setText(tvTaskDetailsLabelTypeOfLoading.getText() + " -");
							tvTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
						}
						tvTaskDetailsTextTypeOfLoading.setText(Html.fromHtml(loadTypesValues));
					} else {
						tvTaskDetailsLabelTypeOfLoading.setText(tvTaskDetailsLabelTypeOfLoading.getText() + " -");
						tvTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
					}

					tvTaskDetailsLabelBodyType.setVisibility(View.VISIBLE);
					tvTaskDetailsTextBodyType.setVisibility(View.VISIBLE);
					if (iTask.getOrder().getBodies() != null && iTask.getOrder().getBodies().size() > 0) {
						// Same joining and " -" fallback as load types, for vehicle bodies.
						String bodiesValues = "";
						for (OrderBodies mOrderBody : iTask.getOrder().getBodies()) {
							if (mOrderBody.getDictionaryVehicleBody() != null) {
								bodiesValues += mOrderBody.getDictionaryVehicleBody().getLabel() + "<br>";
							}
						}
						if (bodiesValues.length() > 0) {
							if (bodiesValues.charAt(bodiesValues.length() - 1) == '>') {
								bodiesValues = (String) bodiesValues.subSequence(0, bodiesValues.length() - 4);
							}
						} else {
							tvTaskDetailsLabelBodyType.setText(tvTaskDetailsLabelBodyType.getText() + " -");
							tvTaskDetailsTextBodyType.setVisibility(View.GONE);
						}
						tvTaskDetailsTextBodyType.setText(Html.fromHtml(bodiesValues));
					} else {
						tvTaskDetailsLabelBodyType.setText(tvTaskDetailsLabelBodyType.getText() + " -");
						tvTaskDetailsTextBodyType.setVisibility(View.GONE);
					}

					tvTaskDetailsLabelRequirements.setVisibility(View.VISIBLE);
					tvTaskDetailsTextRequirements.setVisibility(View.VISIBLE);
					if (iTask.getOrder().getRequirements() != null && iTask.getOrder().getRequirements().size() > 0) {
						// Same joining and " -" fallback, for requirements.
						String requirementsValues = "";
						for (OrderRequirements mOrderRequirement : iTask.getOrder().getRequirements()) {
							if (mOrderRequirement.getDictionaryRequirement() != null) {
								requirementsValues += mOrderRequirement.getDictionaryRequirement().getLabel() + "<br>";
							}
						}
						if (requirementsValues.length() > 0) {
							if (requirementsValues.charAt(requirementsValues.length() - 1) == '>') {
								requirementsValues = (String) requirementsValues.subSequence(0,
										requirementsValues.length() - 4);
							}
						} else {
							tvTaskDetailsLabelRequirements.setText(tvTaskDetailsLabelRequirements.getText() + " -");
							tvTaskDetailsTextRequirements.setVisibility(View.GONE);
						}
						tvTaskDetailsTextRequirements.setText(Html.fromHtml(requirementsValues));
					} else {
						tvTaskDetailsLabelRequirements.setText(tvTaskDetailsLabelRequirements.getText() + " -");
						tvTaskDetailsTextRequirements.setVisibility(View.GONE);
					}

					tvTaskDetailsLabelADRs.setVisibility(View.VISIBLE);
					tvTaskDetailsTextADRs.setVisibility(View.VISIBLE);
					if (iTask.getOrder().getAdrs() != null && iTask.getOrder().getAdrs().size() > 0) {
						// Same joining and " -" fallback, for ADR entries.
						String adrsValues = "";
						for (OrderAdrs mOrderADR : iTask.getOrder().getAdrs()) {
							if (mOrderADR.getDictionaryAdrs() != null) {
								adrsValues += mOrderADR.getDictionaryAdrs().getLabel() + "<br>";
							}
						}
						if (adrsValues.length() > 0) {
							if (adrsValues.charAt(adrsValues.length() - 1) == '>') {
								adrsValues = (String) adrsValues.subSequence(0, adrsValues.length() - 4);
							}
						} else {
							tvTaskDetailsLabelADRs.setText(tvTaskDetailsLabelADRs.getText() + " -");
							tvTaskDetailsTextADRs.setVisibility(View.GONE);
						}
						tvTaskDetailsTextADRs.setText(Html.fromHtml(adrsValues));
					} else {
						tvTaskDetailsLabelADRs.setText(tvTaskDetailsLabelADRs.getText() + " -");
						tvTaskDetailsTextADRs.setVisibility(View.GONE);
					}
				} else {
					tvTaskDetailsTextAdvancedSettings.setVisibility(View.GONE);
					tvTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
					tvTaskDetailsTextBodyType.setVisibility(View.GONE);
					tvTaskDetailsTextRequirements.setVisibility(View.GONE);
					tvTaskDetailsTextADRs.setVisibility(View.GONE);
					tvTaskDetailsLabelTypeOfLoading.setVisibility(View.GONE);
					tvTaskDetailsLabelBodyType.setVisibility(View.GONE);
					tvTaskDetailsLabelRequirements.setVisibility(View.GONE);
					tvTaskDetailsLabelADRs.setVisibility(View.GONE);
					vTaskDetailsTextBodyType.setVisibility(View.GONE);
					vTaskDetailsTextRequirements.setVisibility(View.GONE);
					vTaskDetailsTextTypeOfLoading.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Collects the latest confirmation with the CMR picture count, the report entry, every problem
	 * event and every acceptance event, sorts them newest first and prints one "dd.MM.yyyy HH:mm -
	 * text" line per entry. Runs on view creation and again after each event task finishes.
	 */
	public void setActivityTask() {
		StringBuilder result = new StringBuilder();
		if (task != null) {
			List<ActivityTask> list = new ArrayList<ActivityTask>();
			TaskEvent confirmEvent = task.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
			if (confirmEvent != null) {
				String labelTaskDone = getActivity().getResources().getString(R.string.taskDetailsActivityDone);				
				String labelSMRCount = getActivity().getResources().getString(R.string.CMRPhotosCount);
				// Text is the done label, ". ", the CMR count label, a space and the number of CMR
				// pictures.
				String labelAll = labelTaskDone + ". " + labelSMRCount + " " + task.getCMRPicturesCount();
				list.add(new ActivityTask(labelAll, confirmEvent.getUserEventTime()));
			}
			TaskEvent reportedLoadingUnloading = task.getEventByType("LbGeoStatReportEntry");
			if (reportedLoadingUnloading != null) {
				// The report entry uses its button-press time, while the confirmation uses its
				// user event time.
				int i = task.getTaskType().equals("loading") ? R.string.taskDetailsActivityReportLoading
						: R.string.taskDetailsActivityReportUnloading;
				list.add(new ActivityTask(getString(i), reportedLoadingUnloading
						.getUserButtonPressTime()));
			}
			// Dictionary filtered to problem types; an event counts as a problem when its type
			// maps to "problem".
			TaskEventTypes dictionaryTypes = TaskEventTypes.newInstance().getByType("problem");
			Collection<TaskEvent> taskEvents = task.getTaskEvents();
			if (taskEvents != null) {
				for (TaskEvent taskEvent : taskEvents) {
					if (dictionaryTypes.getTypeByName(taskEvent.getEventType()).equals("problem")) {
						list.add(new ActivityTask(getActivity().getResources().getString(
								R.string.taskDetailsActivityProblem)
								+ " "
								+ eu.nortetor.library.TransUtility.getProblemName(taskEvent.getEventType(), getActivity()),
								taskEvent.getUserButtonPressTime()));
					} else if (taskEvent.getEventType().equals("LbGeoStatTaskAcceptance")) {
						list.add(new ActivityTask(getActivity().getResources().getString(
								R.string.taskDetailsActivityAcceptance), taskEvent.getUserButtonPressTime()));
					}
				}
			}
			// With no entries the activity header and text are hidden.
			if (list.size() > 0) {
				Collections.sort(list, getActivityTaskComparator());
				for (ActivityTask a : list) {
					result.append(TransUtility.convertDateToString(a.getDate(), "dd.MM.yyyy HH:mm") + " - "
							+ a.getText() + "\n");
				}
				tvTaskDetailsHeaderTaskActivity.setVisibility(View.VISIBLE);
				tvTaskDetailsTextTaskActivity.setVisibility(View.VISIBLE);
				tvTaskDetailsTextTaskActivity.setText(result.toString());
			} else {
				tvTaskDetailsHeaderTaskActivity.setVisibility(View.GONE);
				tvTaskDetailsTextTaskActivity.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows or hides the remarks and also switches between the map and its replacement view.
	 */
	public void setRemarksText() {
		if (task != null) {
			// show remarks text
			boolean showRemarksText = task.getComment() != null && task.getComment().length() > 0
					&& tvTextRemarks != null;
			if (showRemarksText) {
				tvTextRemarks.setVisibility(View.VISIBLE);
				// Long remarks toggle on each call by text length. For a 200-character comment the
				// first call sees length 0, so it cuts to 120 characters with the down marker; a
				// click sees 120 and shows all 200 with the up marker; the next click sees 200 and
				// cuts again.
				if (task.getComment().length() > NUM_OF_MAX_CHARS_IN_REMARKS_TEXT) {
					String tempString = task.getComment();
					// if textview has 120 chars -> currently collapsed view, so expand it
					if (tvTextRemarks.length() != NUM_OF_MAX_CHARS_IN_REMARKS_TEXT) {
						tvTextRemarks.setText(tempString.substring(0, NUM_OF_MAX_CHARS_IN_REMARKS_TEXT - 3) + "...");
						tvTextRemarks.refreshDrawableState();
						imgTaskDetailsRemarksMoreMarker
								.setImageResource(R.drawable.task_details_text_description_marker_down);
					} else {
						tvTextRemarks.setText(tempString);
						tvTextRemarks.refreshDrawableState();
						imgTaskDetailsRemarksMoreMarker
								.setImageResource(R.drawable.task_details_text_description_marker_up);
					}
				} else {
					// Short remarks are shown in full and the marker is hidden, since there is
					// nothing to expand.
					tvTextRemarks.setText(task.getComment());
					imgTaskDetailsRemarksMoreMarker.setVisibility(View.GONE);
				}
			} else {
				tvTextRemarks.setVisibility(View.GONE);
				imgTaskDetailsRemarksMoreMarker.setVisibility(View.GONE);
			}

			// check if the map can be shown or not
			boolean showMap = false;
			// The map is shown when its frame exists and latitude or longitude is above 0;
			// otherwise the replacement view takes its place.
			if (mapFrameLayout != null && ((task.getLat() > 0.0f) || (task.getLon() > 0.0f))) {
				showMap = true;
			}

			if (showMap) {
				mapFrameLayout.setVisibility(View.VISIBLE);
				mapViewReplacement.setVisibility(View.GONE);
			} else {
				mapFrameLayout.setVisibility(View.GONE);
				mapViewReplacement.setVisibility(View.VISIBLE);
			}

			// if there is no remarks text hide section
			if (!showRemarksText ) {
				tvTaskDetailsHeaderRemarks.setVisibility(View.GONE);
				tvTextRemarks.setVisibility(View.GONE);
			
			} else {
				tvTaskDetailsHeaderRemarks.setVisibility(View.VISIBLE);
				tvTextRemarks.setVisibility(View.VISIBLE);
				
			}
		}
	}

	@Override
	public void onResponse(Bitmap response) {
		// Sets the avatar directly from the bitmap delivered to the fragment itself.
		imgTaskDetailsContactPersonAvatar.setImageBitmap(response);
	}

	//Message recieved from broadcast receiver
	@Override
	public void onResponse(SynchService.SynchType type, Bundle data) {
		try {
			// Only order deletion is handled: if the deleted order belongs to this task, the
			// screen switches to the vertical task list. Any exception is logged and printed.
			if (type == SynchService.SynchType.ORDER_DELETE) {
				int idOrder = data.getInt("idOrder");
				if (task != null && task.getOrder().getIdOrder() == idOrder) {
					mActivityController.switchContent(new TaskListVerticalFragment());
				}
			}
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}

	}

	/**
	 * setTaskAsReviewed - mark task as reviewed by user in table Task
	 */
	private void setTaskAsReviewed() {
		// Writes to the database only when the task is not yet marked reviewed.
		if (task != null && !task.isUserReviewed()) {
			DatabaseManager.getInstance().getDBTask().setTaskReviewStatus(task, true);
		}
	}

	/**
	 * acceptTask - runs the acceptance async task without an event
	 */
	private void acceptTask() {
		// Runs with no event, so doInBackground stores nothing and mTaskEvent stays null, while
		// onPostExecute still starts synch and shows the toast.
		acceptTask = new AcceptTaskAsyncTask(task, getActivity());
		acceptTask.execute();		
	}

	/***
	 * cancelTask - cancels current work with task
	 * @param asyncTask - asynchronous task processing currently work with task ( e.g. event creating )
	 */
	private void cancelTask(EventTaskAsyncTask asyncTask) {
		// Only a RUNNING task is cancelled; after cancel AsyncTask calls onCancelled, not
		// onPostExecute, so no synch, message or toast follows.
		if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			asyncTask.cancel(true);
		}
	}

	/**
	 * Reads two flags from the private preferences file. While the ask flag is true (its default),
	 * a dialog lets the user choose: yes sends the SMS and stores allow=true, no stores
	 * allow=false, and both show the toast. Once asking is off, the SMS and toast happen only if
	 * allow is stored true, which defaults to false.
	 */
	public void SendTaskEventBySMS(final Context context, final TaskEvent taskEventToSend,
			final int toastMessageID) {
		final SharedPreferences sharedPreferences = context.getSharedPreferences("Td2",
				Context.MODE_PRIVATE);
		if (sharedPreferences.getBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS()
				.toString(), true)) {
			DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setToastText(toastMessageID);
					toast.show();
					SMSSendTools.sendTaksEventBySMS(context, taskEventToSend);
					sharedPreferences
					.edit()
					.putBoolean(
							Constants.getSharedPreferencesSettingAllowSendBySMS()
							.toString(), true).commit();

				}
			};

			DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					setToastText(toastMessageID);
					toast.show();
					sharedPreferences
					.edit()
					.putBoolean(
							Constants.getSharedPreferencesSettingAllowSendBySMS()
							.toString(), false).commit();
				}
			};
			// The ask key is passed to the dialog along with both button listeners.
			QuestionDialog.showDialog(context,
					context.getString(R.string.SMSSettingDialogHeader),
					context.getString(R.string.SMSSettingDialogMessage),
					context.getString(R.string.SMSSettingDialogPositiveButtonText),
					context.getString(R.string.SMSSettingDialogNegativeButtonText),
					Constants.getSharedPreferencesOptionsAskAboutSMS().toString(),
					okButton, cancelButton);

		} else if (sharedPreferences.getBoolean(Constants
				.getSharedPreferencesSettingAllowSendBySMS().toString(), false)) {
			setToastText(toastMessageID);
			toast.show();
			SMSSendTools.sendTaksEventBySMS(context, taskEventToSend);
		}

	}

	public void checkAndEnableGPSTracking(Context context) {
		// check if GPS is enabled and asks for enabling
		GPSUtility gpsUtil = GPSUtility.getGpsUtility();
		// When GPS is off, the main menu fragment shows its alert asking the user to enable it.
		if (gpsUtil.isGPSEnabled() == false) {
			mActivityController.getMainMenuFragment().showGPSDisabledAlertToUser();
		}
	}

	/***
	 *  sets the loaded contact person picture as avatar, default avatar on error
	 */
	private class ContactPersonPictureListener implements Response.Listener<Bitmap>, Response.ErrorListener {

		@Override
		public void onResponse(Bitmap response) {
			// The response may arrive after the fragment was removed, so the avatar is only set
			// while the fragment is added and the view exists.
			if (isAdded() && imgTaskDetailsContactPersonAvatar != null) {
				imgTaskDetailsContactPersonAvatar.setImageBitmap(response);
			}

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a load error the default avatar drawable is shown, under the same added check.
			if (isAdded() && imgTaskDetailsContactPersonAvatar != null) {
				// set default picture of contact person
				imgTaskDetailsContactPersonAvatar.setImageResource(R.drawable.mainmenu_avatar);
			}

		}

	}

	/***
	 * Report Loading/Unloading - async task
	 *
	 */
	private class ReportLoadinUnloadingAsyncTask extends EventTaskAsyncTask<TaskEvent> {

		public ReportLoadinUnloadingAsyncTask(Task task, Context context) {
			super(task, context);
		}

		/***
		 * get text to display in toast
		 */
		@Override
		int getToastResourceTextId() {
			if (task.getTaskType().equals("loading")) {

			}
			// Returns the same text id for loading and unloading tasks.
			return R.string.taskDetailsReportLoadingInfo;
		}

		@Override
		String getMsgTextFromCurrentTask() {
			// Message lines: the report title, the load or unload label, the order number line
			// when not empty, the address, then the report time. The order number carries its own
			// line break, so with no number the address follows the label directly; trim removes
			// surrounding whitespace.
			String result = "";
			if (mTask != null) {
				int infoStringResourceId = 0;
				if (task.getTaskType().equals("loading")) {
					infoStringResourceId = R.string.taskReportLoadingMsgTitle;
				} else {
					infoStringResourceId = R.string.taskReportUnoadingMsgTitle;
				}
				String taskEvent = getString(infoStringResourceId);
				String orderNr = "";
				if (mTask.getOrder().getNumber().length() > 0) {
					orderNr = mTask.getOrder().getNumber() + "\r\n";
				}
				String loadUnload = "";
				if (mTask.getTaskType().equals("loading")) {
					loadUnload = getString(R.string.taskListVerticalLoad);
				} else {
					loadUnload = getString(R.string.taskListVerticalUnload);
				}
				String acceptanceTimeTitle = getString(R.string.taskEventMsgTime);
				String acceptanceTime = acceptanceTimeTitle
						+ ": "
						+ TransUtility.convertDateToString(
								mTask.getEventByType("LbGeoStatReportEntry").getUserButtonPressTime(), "");

				result = String.format("%s\r\n%s\r\n%s%s\r\n%s", taskEvent, loadUnload, orderNr,
						(mTask.getAddress() != null ? mTask.getAddress() : ""), acceptanceTime);
			}
			return result.trim();
		}

		@Override
		protected Boolean doInBackground(TaskEvent... params) {
			// Without an event nothing is stored and mTaskEvent stays null, which later skips the
			// SMS fallback.
			if (params.length > 0) {
				TaskEvent event = params[0];
				mTaskEvent = event;
				if (mTask != null) {
					// The collection's add stores the event in the database, under the same lock
					// the acceptance task uses; it is queued outside the lock.
					synchronized (mTask) {									
						mTask.getTaskEvents().add(event);
					}
				}
				// queue event for synchronization with server
				DatabaseManager.getInstance().getDataSynchDB()
						.addDataSynch(event.getIdTaskEvent(), DataSynch.Type.INSERT, event, null);
				
			}
			// The result is always null; onPostExecute does not look at it.
			return null;
		}
	}

	private class AcceptTaskAsyncTask extends EventTaskAsyncTask<TaskEvent> {

		public AcceptTaskAsyncTask(Task task, Context context) {
			super(task, context);
		}

		@Override
		int getToastResourceTextId() {
			// Toast text shown after acceptance.
			return R.string.taskDetailsAcceptanceInfo;
		}

		@Override
		String getMsgTextFromCurrentTask() {
			String result = "";
			if (mTask != null) {
				// Same layout as the report message, with the acceptance title, the acceptance
				// time label and the time of the acceptance event added in doInBackground.
				String taskAcceptance = getString(R.string.taskAcceptanceMsgTitle);
				String orderNr = "";
				if (mTask.getOrder().getNumber().length() > 0) {
					orderNr = mTask.getOrder().getNumber() + "\r\n";
				}
				String loadUnload = "";
				if (mTask.getTaskType().equals("loading")) {
					loadUnload = getString(R.string.taskListVerticalLoad);
				} else {
					loadUnload = getString(R.string.taskListVerticalUnload);
				}
				String acceptanceTimeTitle = getString(R.string.taskAcceptanceMsgTime);
				String acceptanceTime = acceptanceTimeTitle
						+ ": "
						+ TransUtility.convertDateToString(
								mTask.getEventByType("LbGeoStatTaskAcceptance").getUserButtonPressTime(), "");

				result = String.format("%s\r\n%s\r\n%s%s\r\n%s", taskAcceptance, loadUnload, orderNr,
						(mTask.getAddress() != null ? mTask.getAddress() : ""), acceptanceTime);
			}
			return result.trim();
		}
		/***
		 *  accept task - done in background
		 */
		@Override
		protected Boolean doInBackground(TaskEvent... params) {
			if (params.length > 0) {
				TaskEvent event = params[0];
				mTaskEvent = event;
				if (mTask != null) {
					// The acceptance time is taken on the background thread before the lock.
					Date acceptanceTime = new Date();
					// The event, the synch queue entry and the acceptance time are updated
					// together under the task lock. The acceptance of this task is stored and
					// queued outside it.
					synchronized (mTask) {									
						mTask.getTaskEvents().add(event);
						// queue event for synchronization with server
						DatabaseManager.getInstance().getDataSynchDB()
								.addDataSynch(event.getIdTaskEvent(), DataSynch.Type.INSERT, event, null);
						mTask.setUserAcceptanceTime(acceptanceTime);
					}
					// Persists the acceptance after the lock is released, using the acceptance
					// time set inside it.
					DatabaseManager.getInstance().getDBTask().acceptTask(mTask);
				}
			}
			return null;
		}

		/**
		 *  event: task accepted successfully
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs after the shared post steps, so the GPS prompt comes after the toast or SMS
			// dialog.
			checkAndEnableGPSTracking(getActivity());
		}

	}

	//Base async task for task events: starts synch, informs dispatcher and shows toast when done
	private abstract class EventTaskAsyncTask<T> extends AsyncTask<T, Void, Boolean> {

		/**
		 * Set in doInBackground; onPostExecute uses it to decide on and send the SMS.
		 */
		protected TaskEvent mTaskEvent;
		protected Task mTask;
		/**
		 * Context given at creation; used for the connectivity check and SMS sending.
		 */
		protected Context mContext;

		public EventTaskAsyncTask(Task task, Context context) {
			super();
			mTask = task;
			mContext = context;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Steps in order: start SynchService so the queued entry is sent, broadcast the
			// dispatcher message if one could be built, then either send by SMS or show the toast,
			// and finally redraw the activity list.
			SynchIntentBuilder myIntentBuilder = Constants.getIntentBuilder(getActivity());
			//asynchronous task performed
			myIntentBuilder.getIntent().setClass(getActivity(), SynchService.class);
			myIntentBuilder.startService();//start synchornization service
			//prepares message to dispatcher
			EventData eventData = createMsgToDispatcherFromCurrentTask();
			if (eventData != null) {
				Intent intent = new Intent("eu.nortetor.messenger.SendMessageReceiver");
				intent.putExtra("eventData", eventData);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
			}
			
			//no internet connection - send event by SMS if the SMS feature is on
			if (!TransUtility.isConnectedToInternet(mContext) && mTaskEvent != null && Constants.getInstance().getCurrnetUser() != null
					&& Constants.isSMSFutureON(Constants.getInstance().getCurrnetUser().getTransUser())) {
				SendTaskEventBySMS(mContext, mTaskEvent, getToastResourceTextId());
			} else {
				setToastText(getToastResourceTextId());
				toast.show();
			}
			//update activity task - display it at the top of details view
			if (getActivity() != null) {
				setActivityTask();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private EventData createMsgToDispatcherFromCurrentTask() {
			Intent sendIntent;
			// Returns null when there is no user or task, the messenger app is missing, the
			// dispatcher or sender id is not positive, both ids are equal (e.g. sender 7 and
			// receiver 7), or the message text is empty. The receiver id comes from the task's
			// dispatcher, while the receiver's name and trans id come from the order's contact
			// person.
			int idSender = 0;
			int idReciver = 0;
			EventData event = null;
			try {
			// Any exception while building is printed and swallowed, and the method then returns
			// null.
			if (Constants.getInstance().getCurrnetUser() != null && mTask != null) {
				//transmessenger is NOT installed
				if (!eu.nortetor.library.TransUtility.isAppInstalled(getActivity(), "eu.tmapplication")) {
					return null;
				}
				//currently logged user
				idSender = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();	
				//receiver - from DB				
				idReciver = DatabaseManager.getInstance().getDBTask().getTasksDispatcher(mTask.getIdTask());								
				//sender and receiver must be valid and different
				if (idReciver <= 0 || idSender <= 0 || idSender == idReciver) {
					return null;
				}				
				TransUser sender = Constants.getInstance().getCurrnetUser().getTransUser();
				TransUser reciver = mTask.getOrder().getContactPerson();			
				String msgText = getMsgTextFromCurrentTask();

				if(msgText == null || msgText.equals("")){ 
					return null; 
				}
				
				sendIntent = new Intent();
				//extract default action from Messenger service
				sendIntent.setAction(ISocketEventRemote.class.getCanonicalName());
				//message data to dispatcher	(contact person)	
				Date date = new Date();
				event = new EventData();
				event.setmType("transmessenger");
				event.setmMsgText(msgText);
				event.setmMsgTimeStamp(date.getTime());
				event.setmMsgReceiverTransId(reciver.getTransId());
				event.setmMsgReceiverIdTransUser(reciver.getIdTransUser());
				event.setmMsgReceiverName(reciver.getName());
				event.setmMsgReceiverSurname(reciver.getSurname());
				event.setmMsgSenderTransId(sender.getTransId());
				// Every message built here is marked with type "transmessenger" and message type
				// 1, timestamped now.
				event.setmMsgType(1);
			}
			} catch (Exception e) {
				e.printStackTrace();
				event = null;
			}
			return event;
		}
		//implemented by subclasses: text of the message to dispatcher
		abstract String getMsgTextFromCurrentTask();
		//toast text resource id
		abstract int getToastResourceTextId();
	}

	//loading/unloading reported - confirm and report problem buttons are shown
	private class TaskLoadingUnloadingReportedState implements ITaskState {

		@Override
		public void setControls() {
			// Initial layout when the report exists: the accept and loading/unloading bars are
			// made invisible and the confirm/problem bar is shown, with its right button wired as
			// the problem button.
			tsButton.setVisibility(View.INVISIBLE);
			tsTaskDetailsTwoButtonsLoadingUnloading.setVisibility(View.INVISIBLE);
			tsTwoButtons.setVisibility(View.VISIBLE);
			//right - the remaining button from two is problem
			btTaskDetailsReportProblem = (Button) tsTwoButtons.findViewById(R.id.btTransScrollRight);			
			btTaskDetailsReportProblem.setOnClickListener(TaskDetailsFragment.this);
			
		}

		@Override
		public void showButtons() {
			// Runs when the loading/unloading bar finishes hiding after a report, revealing the
			// confirm/problem bar and rewiring the problem button to it.
			tsButton.setVisibility(View.INVISIBLE);
			tsTaskDetailsTwoButtonsLoadingUnloading.setVisibility(View.INVISIBLE);
			if (tsTwoButtons != null) {
				tsTwoButtons.setVisibility(View.VISIBLE);
				tsTwoButtons.show();
				btTaskDetailsReportProblem = (Button) tsTwoButtons.findViewById(R.id.btTransScrollRight);			
				btTaskDetailsReportProblem.setOnClickListener(TaskDetailsFragment.this);
			}
		}

		/**
		 * Last state, so there is nothing to change to.
		 */
		@Override
		public void changeButtons() {
		}

	}

	//task accepted, loading/unloading not reported yet - report loading/unloading and report problem buttons are shown
	private class TaskLoadingUnloadingNotReportedState implements ITaskState {

		@Override
		public void setControls() {
			// Initial layout after acceptance: the loading/unloading bar is shown and its right
			// button becomes the problem button.
			tsButton.setVisibility(View.INVISIBLE);
			tsTaskDetailsTwoButtonsLoadingUnloading.setVisibility(View.VISIBLE);
			btTaskDetailsReportProblem = (Button) tsTaskDetailsTwoButtonsLoadingUnloading.findViewById(R.id.btTransScrollRight);			
			btTaskDetailsReportProblem.setOnClickListener(TaskDetailsFragment.this);
		}

		@Override
		public void showButtons() {
			// Runs when the accept bar finishes hiding after acceptance, revealing the
			// loading/unloading bar.
			tsButton.setVisibility(View.INVISIBLE);
			if (tsTaskDetailsTwoButtonsLoadingUnloading != null) {
				tsTaskDetailsTwoButtonsLoadingUnloading.setVisibility(View.VISIBLE);
				tsTaskDetailsTwoButtonsLoadingUnloading.show();
				btTaskDetailsReportProblem = (Button) tsTaskDetailsTwoButtonsLoadingUnloading.findViewById(R.id.btTransScrollRight);			
				btTaskDetailsReportProblem.setOnClickListener(TaskDetailsFragment.this);	
			}
		}

		@Override
		public void changeButtons() {

			//switch to reported state and hide the loading/unloading buttons
			setState(mTaskLoadingUnloadingReportedState);
			// The state changes before hide, so the animation-end listener calls showButtons of
			// the reported state.
			tsTaskDetailsTwoButtonsLoadingUnloading.hide();
		}

	}

	// task not accepted - only accept button is shown
	private class TaskNotAcceptedState implements ITaskState {

		@Override
		public void setControls() {
			// Initial layout before acceptance: only the accept bar is visible and the
			// confirm/problem bar is made invisible.
			tsButton.setVisibility(View.VISIBLE);
			tsTwoButtons.setVisibility(View.INVISIBLE);			
		}

		@Override
		public void showButtons() {		
		}

		@Override
		public void changeButtons() {		
			// The state changes before hide, so the accept bar's animation-end listener calls
			// showButtons of the not-reported state.
			setState(mTaskLoadingUnloadingNotReportedState);
			tsButton.hide();
		}
	}

	/**
	 * setControls lays out the bars for a state without animation, showButtons reveals the state's
	 * bar once the previous bar has hidden, and changeButtons moves to the next state and hides
	 * the current bar.
	 */
	private interface ITaskState {
		void setControls();

		void showButtons();

		void changeButtons();
	}
}
