/*
 * A screen where a driver reports a problem on one task. onCreate loads the task by the id given
 * to newInstance, and onCreateView wires up the event-type buttons, the delay picker, the call
 * checkbox, the notes field and the photo list. Pressing the report button builds a TaskEvent with
 * the last GPS fix and the picked photos, then saves it in an AsyncTask. On success the task
 * starts a sync, may send the event by SMS when offline, may broadcast a message to the task's
 * dispatcher, and switches back to the task list. A local broadcast receiver, registered in
 * onResume and unregistered in onPause, lets sync responses close the screen when the task's order
 * is deleted.
 */
package eu.nortetor.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.controls.NumberPicker;
import eu.dorrario.controls.SoftKeyboardStateHelper;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransCheckBox;
import eu.dorrario.controls.TransImageStateButton;
import eu.dorrario.controls.TransImagesListControl;
import eu.dorrario.controls.TransToast;
import eu.dorrario.interfaces.ISoftKeyboardStateListener;
import eu.dorrario.library.TransUtility;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.transmessenger.EventData;
import eu.transmessenger.ISocketEventRemote;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.db.model.User;
import eu.nortetor.imageviewer.FullScreenViewActivity;
import eu.nortetor.library.GPSUtility;
import eu.nortetor.library.QuestionDialog;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.SMSSendTools;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements ISyncResponse so that the SynchResponseReceiver built in onCreate can call
 * onResponse. It also listens for clicks on the report button.
 */
public class TaskProblem extends TransFragment implements View.OnClickListener,ISyncResponse{
	private static final String TAG = "TaskProblem";
	/**
	 * Key under which newInstance stores the task id and from which onCreate reads it back.
	 */
	public static final String TASK_PARAM= "taskId";
	/**
	 * Stays null if the arguments lack the id or the query throws. onClick then does nothing for
	 * the report button.
	 */
	private Task mTask;
	private EditText etTaskConfirmNotes;
	private NumberPicker mTaskProblemDelay;
	private TransCheckBox chbRequireCall;
	private TransAcceptButton btTaskReportProblem;
    /**
     * The picker's second child, taken as an EditText. configureDelayNumberControl uses it only to
     * copy its text colors.
     */
    private EditText numberPickerChild;
    private ServiceConnection mServiceConnection;
	/**
	 * Written by onPreExecute, onPostExecute and onCancelled and read by onClick. All of these run
	 * on the UI thread.
	 */
	private boolean waitingForConfirm = false;
    /**
     * Keeps the report button row. The keyboard listener moves it between llTaskProblem and
     * llTransScrollViewTaskProblem.
     */
    private LinearLayout buttonLinearLayout;
    private LinearLayout llTransScrollViewTaskProblem;
    private LinearLayout llTaskProblem;
    /**
     * Created once in onCreate. It is registered and unregistered with each resume and pause.
     */
    private SynchResponseReceiver synchResponseReceiver;

    /**
     * Upper bound passed to the picker's setRange together with DISPLAY_VALUES.
     */
    private static final int MAX_DELAY_VALUE = 10;
    /**
     * There are 21 labels, from 0 to 10 in half steps, with a comma as the decimal mark. The
     * picker position indexes this array, so position 5 shows "2,5". getDelayString and
     * getDelayIntApi10 both read from it.
     */
    private static final String []DISPLAY_VALUES = {"0", "0,5", "1", "1,5",
                                        "2", "2,5", "3", "3,5",
                                        "4", "4,5", "5", "5,5",
                                        "6", "6,5", "7", "7,5",
                                        "8", "8,5", "9", "9,5", "10"};

    /**
     * Read only by getDelayInt. getDelay goes through getDelayIntApi10 and DISPLAY_VALUES instead.
     */
    private List<String> displayedDelayValues;

    private TransImagesListControl imageListControl;
    /**
     * Built in onClick. getMsgTextFromCurrentTaskProblem returns an empty string while this is
     * null.
     */
    private TaskEvent mTaskEvent;
    /**
     * Created in onCreate. setToastText replaces its text before each show, in the success path
     * and in the SMS paths.
     */
    private TransToast toast;
    /**
     * Picks the success text from the connectivity at call time, so the toast says whether the
     * report could go out right away.
     */
    private void setToastText(Context context){

        if(TransUtility.isConnectedToInternet(context)){
            toast.getToastText().setText(R.string.taskReportSuccess);
        }
        else{
            toast.getToastText().setText(R.string.taskReportSuccessNoNet);

        }


    }
	
	/**
	 * This method is used to create TaskProblem.
	 * @param taskId	Task Id
	 * @return	New TaskProblem instance
	 */
	public static TaskProblem newInstance(int taskId){
		// The id travels in the arguments bundle, which Android keeps when it recreates the
		// fragment, so onCreate can always reload the task.
		Bundle b=new Bundle();
		b.putInt(TASK_PARAM, taskId);
		TaskProblem fragment = new TaskProblem();
		fragment.setArguments(b);
		return fragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args=getArguments();
		// Without the key, mTask stays null and the report button does nothing.
		if(args!=null && args.containsKey(TASK_PARAM))
			try {
				// Loads the task row by the id from the arguments.
				mTask= DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryForId(args.getInt(TASK_PARAM));

			} catch (SQLException e) {
                // A failed query is logged and the fragment goes on with mTask left null.
                Crashlytics.logException(e);
				e.printStackTrace();

			}

        // Both objects must exist before onResume registers the receiver and before any success
        // path shows the toast.
        toast = new TransToast(getActivity());
        synchResponseReceiver = new SynchResponseReceiver(TaskProblem.this);
	}
	
	/* (non-Javadoc)
	 * @see eu.nortetor.library.TransFragment#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();
		setTitle(R.string.taskProblemTitle);
	}


    @Override
    public void onPause() {
        // Mirrors the registration in onResume, so onResponse is only reached while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchResponseReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Only broadcasts with exactly this action reach the receiver and then onResponse.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(synchResponseReceiver,
                new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));
        super.onResume();
    }

    /* (non-Javadoc)
	 * @see eu.nortetor.library.TransFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is inherited from TransFragment. getEventLabel, getEventText and the other
		// helpers look up their buttons through it, so they need this method to have run first.
		rootView = inflater.inflate(R.layout.fragment_task_problem, container, false);
        buttonLinearLayout =  (LinearLayout)rootView.findViewById(R.id.taskProblemButtonLayout);
        imageListControl = (TransImagesListControl)rootView.findViewById(R.id.imageListControl);
        // Uses the same preferences file name that SendTaskEventBySMS opens.
        imageListControl.setSharedPreferences("Td2");

        llTransScrollViewTaskProblem = (LinearLayout)rootView.findViewById(R.id.taskProblemGroup);
        llTaskProblem = (LinearLayout) rootView.findViewById(R.id.llTaskProblem);

        // Move the buttons into the scroll view while the keyboard is shown
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(rootView);
        // The button row is detached before it is attached elsewhere in both callbacks. Android
        // rejects addView for a view that still has a parent.
        softKeyboardStateHelper.addSoftKeyboardStateListener(new ISoftKeyboardStateListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                llTaskProblem.removeView(buttonLinearLayout);
                llTransScrollViewTaskProblem.addView(buttonLinearLayout);
            }

            @Override
            public void onSoftKeyboardClosed() {
                llTransScrollViewTaskProblem.removeView(buttonLinearLayout);
                llTaskProblem.addView(buttonLinearLayout);
            }
        });

		chbRequireCall = (TransCheckBox)rootView.findViewById(R.id.chbRequireCall);
		btTaskReportProblem = (TransAcceptButton)rootView.findViewById(R.id.btTaskReportProblem);
		btTaskReportProblem.setOnClickListener(this);
		etTaskConfirmNotes = (EditText)rootView.findViewById(R.id.etTaskConfirmNotes);
        imageListControl.setText(R.string.AddPhoto);
        final TransImageStateButton othersButton = (TransImageStateButton)rootView.findViewById(R.id.taskReportOthers);
        // Others starts checked. getEventLabel reaches it only when none of the seven buttons
        // before it in its chain is checked.
        othersButton.setChecked(true);
        // Sets preventUncheck on all eight event-type buttons, including Others.
        disableUncheckForEventsButtons();

        configureDelayNumberControl();

        // Position 0 is the add-photo cell. Any higher position maps to picture index position -
        // 1, so a tap on position 3 opens the viewer at picture 2.
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id)
            {
                if(position==0){
                    imageListControl.selectPicture();
                }
                else{
                    Intent i = new Intent(getActivity(), FullScreenViewActivity.class);
                    // The full picture list is passed so the viewer can page through every photo,
                    // starting at the tapped one.
                    ArrayList pictureUris = (ArrayList)imageListControl.getPictures();
                    i.putParcelableArrayListExtra(FullScreenViewActivity.IMAGE_VIEWER_URI_FILE_PATHS,pictureUris);
                    i.putExtra(FullScreenViewActivity.IMAGE_VIEWER_POSITION, position - 1);
                    // The result with request code 5001 returns through onActivityResult, which
                    // hands it to imageListControl.
                    startActivityForResult(i,5001);
                }
            }
        };

        imageListControl.setOnItemClickListener(myOnItemClickListener);

		return rootView;
	}

    private void configureDelayNumberControl(){
        mTaskProblemDelay = (NumberPicker) rootView.findViewById(R.id.numberPicker);
        mTaskProblemDelay.setRange(0, MAX_DELAY_VALUE, DISPLAY_VALUES);
        mTaskProblemDelay.setFormatter(NumberPicker.NUMBER_FORMATTER);
        // Assumes the picker's child at index 1 is its text field. The cast fails if the layout
        // differs.
        numberPickerChild = (EditText)mTaskProblemDelay.getChildAt(1);
        TextView taskProblemDelayUnit = (TextView)rootView.findViewById(R.id.taskProblemDelayUnit);

        // The unit label copies the picker's text colors so that both look alike.
        taskProblemDelayUnit.setTextColor(numberPickerChild.getTextColors());
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
      */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the control this fragment as its parent. onActivityResult then forwards results to
        // it.
        imageListControl.setParentFragment(this);

    }

    /* (non-Javadoc)
    * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to both handlers, and each receives the request code. This covers
        // picture selection and the 5001 result from the viewer.
        if (imageListControl != null)
        {
            imageListControl.onPictureSelected(requestCode, resultCode, data);
            imageListControl.onReturnFromFullScreenImageViewer(requestCode, resultCode, data, FullScreenViewActivity.IMAGE_VIEWER_URI_FILE_PATHS);
        }
    }
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
        // Cancelling makes onCancelled reset the loading state and waitingForConfirm.
        // onPostExecute skips its work once the task is cancelled.
        if(reportTaskProblemAsyncTask !=null && reportTaskProblemAsyncTask.getStatus() == AsyncTask.Status.RUNNING){
            reportTaskProblemAsyncTask.cancel(true);
        }
		// Hides the soft keyboard opened by the notes field when the screen stops.
		if(etTaskConfirmNotes != null && getActivity()!=null){
			InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etTaskConfirmNotes.getWindowToken(), 0);
		}
	}

	/**
	 * Returns the delay in minutes, or 0 when the picker is not yet bound. Position 3 gives "1,5",
	 * which becomes 90.
	 */
	private int getDelay(){

        return mTaskProblemDelay!=null ? getDelayIntApi10(mTaskProblemDelay.getPosition()):0;
	}

    private int getDelayInt(int index){

        // Same conversion as getDelayIntApi10, but it indexes displayedDelayValues.
        float delayValue = Float.parseFloat(displayedDelayValues.get(index).replace(",","."));
        delayValue=delayValue*60;
        return (int)delayValue;
    }

    /**
     * Returns the label as shown, such as "2,5" for position 5. The dispatcher message uses it,
     * while the saved event stores minutes.
     */
    private String getDelayString(){

        return mTaskProblemDelay!=null ? DISPLAY_VALUES[mTaskProblemDelay.getPosition()]:"";
    }

    /**
     * Float.parseFloat accepts only a dot, so the comma is replaced first. "2,5" becomes 2.5, and
     * 2.5 * 60 gives 150. Every label is a multiple of 0.5, so the int cast loses nothing.
     */
    private int getDelayIntApi10(int index){

        float delayValue = Float.parseFloat(DISPLAY_VALUES[index].replace(",","."));
        delayValue=delayValue*60;
        return (int)delayValue;
    }
    /**
     * Sets preventUncheck on each of the eight event-type buttons.
     */
    private void disableUncheckForEventsButtons(){
        TransImageStateButton traffic = (TransImageStateButton)rootView.findViewById(R.id.taskReportTraffic);
        traffic.setPreventUncheck(true);
        TransImageStateButton boarder = (TransImageStateButton)rootView.findViewById(R.id.taskReportBoarder);
        boarder.setPreventUncheck(true);
        TransImageStateButton inspection = (TransImageStateButton)rootView.findViewById(R.id.taskReportInspection);
        inspection.setPreventUncheck(true);
        TransImageStateButton unload= (TransImageStateButton)rootView.findViewById(R.id.taskReportUnload);
        unload.setPreventUncheck(true);
        TransImageStateButton load= (TransImageStateButton)rootView.findViewById(R.id.taskReportLoad);
        load.setPreventUncheck(true);
        TransImageStateButton breakDown= (TransImageStateButton)rootView.findViewById(R.id.taskReportBreakDown);
        breakDown.setPreventUncheck(true);
        TransImageStateButton accident= (TransImageStateButton)rootView.findViewById(R.id.taskReportAccident);
        accident.setPreventUncheck(true);
        TransImageStateButton others= (TransImageStateButton)rootView.findViewById(R.id.taskReportOthers);
        others.setPreventUncheck(true);
    }
    
    /**
     * Checks the buttons in a fixed order: traffic, border, inspection, unload, load, breakdown,
     * accident, others. The first one checked decides the label stored on the event. Returns an
     * empty string if none is checked.
     */
    private String getEventLabel(){

        String eventLabel = "";

        TransImageStateButton traffic = (TransImageStateButton)rootView.findViewById(R.id.taskReportTraffic);
        if(traffic.isChecked()){
            eventLabel = "LbGeoStatRouteJam";
        }
        else{
            TransImageStateButton boarder = (TransImageStateButton)rootView.findViewById(R.id.taskReportBoarder);
            if(boarder.isChecked()){
                eventLabel = "LbGeoStatBorderJam";
            }
            else{
                TransImageStateButton inspection = (TransImageStateButton)rootView.findViewById(R.id.taskReportInspection);
                if(inspection.isChecked()){
                    eventLabel = "LbGeoStatPoliceControl";
                }
                else{
                    TransImageStateButton unload= (TransImageStateButton)rootView.findViewById(R.id.taskReportUnload);
                    if(unload.isChecked()){
                        eventLabel = "LbGeoStatCargoUnloading";
                    }
                    else{
                        TransImageStateButton load= (TransImageStateButton)rootView.findViewById(R.id.taskReportLoad);
                        if(load.isChecked()){
                            eventLabel = "LbGeoStatCargoLoading";
                        }
                        else{
                            TransImageStateButton breakDown= (TransImageStateButton)rootView.findViewById(R.id.taskReportBreakDown);
                            if(breakDown.isChecked()){
                                eventLabel = "LbGeoStatCarDamage";
                            }
                            else{
                                TransImageStateButton accident= (TransImageStateButton)rootView.findViewById(R.id.taskReportAccident);
                                if(accident.isChecked()){
                                    eventLabel = "LbGeoStatAccident";
                                }
                                else{
                                    TransImageStateButton others= (TransImageStateButton)rootView.findViewById(R.id.taskReportOthers);
                                    if(others.isChecked()){
                                        eventLabel = "LbGeoStatOther";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return eventLabel;
    }

    /**
     * Walks the same buttons in the same order as getEventLabel, so the localized text in the
     * message matches the stored label.
     */
    private String getEventText(){

        String eventText = "";

        TransImageStateButton traffic = (TransImageStateButton)rootView.findViewById(R.id.taskReportTraffic);
        if(traffic.isChecked()){
            eventText = getString(R.string.taskReportTraffic);
        }
        else{
            TransImageStateButton boarder = (TransImageStateButton)rootView.findViewById(R.id.taskReportBoarder);
            if(boarder.isChecked()){
                eventText = getString(R.string.taskReportBoarder);
            }
            else{
                TransImageStateButton inspection = (TransImageStateButton)rootView.findViewById(R.id.taskReportInspection);
                if(inspection.isChecked()){
                    eventText = getString(R.string.taskReportInspection);
                }
                else{
                    TransImageStateButton unload= (TransImageStateButton)rootView.findViewById(R.id.taskReportUnload);
                    if(unload.isChecked()){
                        eventText = getString(R.string.taskReportUnload);
                    }
                    else{
                        TransImageStateButton load= (TransImageStateButton)rootView.findViewById(R.id.taskReportLoad);
                        if(load.isChecked()){
                            eventText = getString(R.string.taskReportLoad);
                        }
                        else{
                            TransImageStateButton breakDown= (TransImageStateButton)rootView.findViewById(R.id.taskReportBreakDown);
                            if(breakDown.isChecked()){
                                eventText = getString(R.string.taskReportBreakdown);
                            }
                            else{
                                TransImageStateButton accident= (TransImageStateButton)rootView.findViewById(R.id.taskReportAccident);
                                if(accident.isChecked()){
                                    eventText = getString(R.string.taskReportAccident);
                                }
                                else{
                                    TransImageStateButton others= (TransImageStateButton)rootView.findViewById(R.id.taskReportOthers);
                                    if(others.isChecked()){
                                        eventText = getString(R.string.taskReportOthers);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return eventText;
    }

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btTaskReportProblem:
			// Blocks a second report while one is pending. The flag is set in onPreExecute and
			// cleared on failure or cancel, because success leaves this screen.
			if(waitingForConfirm)
				return;
			// Without a current user or a loaded task, the click does nothing and no event is
			// built.
			User user = Constants.getInstance().getCurrnetUser();
			if(mTask!=null && user!=null){
                mTaskEvent= new TaskEvent();

                String eventType = getEventLabel();
                String notes = etTaskConfirmNotes.getText().toString();
                int delay = getDelay();
                int callRequest = chbRequireCall.isChecked()?1:0;

                // Both coordinates stay 0 when no last known location exists.
                double latitude = 0;
                double longitude = 0;
                Location location = GPSUtility.getGpsUtility().getLastKnownLocation();
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                // A task with no status gets "0" and is saved before the event points to it.
                if (mTask.getStatus() == null) {
                    mTask.setStatus("0");
                    DatabaseManager.getInstance().getDBTask().createOrUpdate(mTask);
                }
                mTaskEvent.setTask(mTask);
                mTaskEvent.setTransUser(user.getTransUser());
                mTaskEvent.setVehicle(user.getDrivenVehicle());
                mTaskEvent.setTransUser(Constants.getInstance().getCurrnetUser().getTransUser());
                mTaskEvent.setEventType(eventType);
                mTaskEvent.setDelay(delay);
                mTaskEvent.setDescription(notes);
                mTaskEvent.setCallRequest(callRequest);
                mTaskEvent.setLatitude(latitude);
                mTaskEvent.setLongitude(longitude);
                // Stamps the moment the button was pressed, before the slower background save.
                mTaskEvent.setUserButtonPressTime(new Date());
                List<Picture> taskEventPictures = new ArrayList<Picture>();

                // A picture whose Uri can't be turned into a file path is skipped. The statistics
                // event is counted only for pictures that are kept.
                for(Uri pictureUri:imageListControl.getPictures()){
                    String picturePath = TransUtility.decodeMediaUriToPath(getActivity(), pictureUri);
                    if (picturePath != null) {
                        Picture taskEventPicture = new Picture();
                        File f = new File(picturePath);
                        taskEventPicture.setDate(new Date());
                        taskEventPicture.setName(f.getName());
                        taskEventPicture.setPath(f.getPath());
                        taskEventPictures.add(taskEventPicture);
                        NorteTorStatistics.addButtonClickEvent(getActivity(),"Problem_picture");
                    }

                }

				// Kept in a field so onStop can cancel it while it runs.
				reportTaskProblemAsyncTask = new ReportTaskProblemAsyncTask(getActivity(),mTaskEvent,taskEventPictures);
				reportTaskProblemAsyncTask.execute();
			}
			break;
		}
		// The inherited handler runs for every click, including after a report starts.
		super.onClick(v);
	}

    /**
     * Saves the event and its pictures off the UI thread. Its callbacks then update the button,
     * the waitingForConfirm flag and navigation on the UI thread.
     */
    private class ReportTaskProblemAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the same TaskEvent that onClick stored in the outer mTaskEvent field.
         */
        TaskEvent mTaskEvent;
        List<Picture> mTaskEventPictures;
        Context mContext;
        public ReportTaskProblemAsyncTask(Context c,TaskEvent te,List<Picture> tep){
            super();
            mTaskEventPictures = tep;
            mTaskEvent = te;
            mContext = c;
        }
        @Override
        protected Boolean doInBackground(Void... params) {
            return DatabaseManager.getInstance().getDBTaskEvent().addTaskEvent(mTaskEvent, mTaskEventPictures);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A task cancelled in onStop gets no success or failure handling here.
            if(isCancelled()){
                return;
            }
            if(result){

                //Build synch intent
                SynchIntentBuilder sb = Constants.getIntentBuilder(getActivity());
                // Starts the sync service after every successful save, whatever the connectivity.
                sb.getIntent().setClass(getActivity(), SynchService.class);
                sb.startService();
                // The SMS path runs only when offline, with a current user whose SMS feature is
                // on. In that path SendTaskEventBySMS decides whether a toast is shown.
                if (!TransUtility.isConnectedToInternet(mContext) && mTaskEvent != null && Constants.getInstance().getCurrnetUser() != null && Constants.isSMSFutureON(Constants.getInstance().getCurrnetUser().getTransUser())){
                    SendTaskEventBySMS(mContext, mTaskEvent);


                }
                else{
                    setToastText(getActivity());
                    toast.show();

                }
                // The message to the dispatcher is built and broadcast only when that package is
                // installed. A null result from createMsgToDispatcher means nothing is sent.
                if(eu.nortetor.library.TransUtility.isAppInstalled(getActivity(), "eu.tmapplication")){
                    EventData eventData = createMsgToDispatcher();
                    if(eventData != null)
                    {
                        Intent msgIntent = new Intent("eu.nortetor.messenger.SendMessageReceiver");
                        msgIntent.putExtra("eventData",eventData);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(msgIntent);
                    }
                }
                // On success waitingForConfirm stays true, because the screen is replaced right
                // away.
                btTaskReportProblem.disableLoadingState();
                backToTasksFragment();
            }
            else{
                // On failure the loading state and waitingForConfirm are reset, so the user can
                // press the button again.
                btTaskReportProblem.disableLoadingState();
                Toast.makeText(getActivity(), R.string.taskConfirmationFaild, Toast.LENGTH_SHORT).show();
                waitingForConfirm = false;
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            // Runs after a cancel from onStop and makes the button usable again.
            btTaskReportProblem.disableLoadingState();
            waitingForConfirm = false;
            super.onCancelled();
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Set on the UI thread before doInBackground starts. This is the flag that onClick
            // checks.
            waitingForConfirm = true;
            btTaskReportProblem.enableLoadingState();
            super.onPreExecute();

        }
        /**
         * Returns null when there is no user or event, no dispatcher (id 0 or less), the sender is
         * the dispatcher, or the message text is empty. For example, sender 7 and dispatcher 7
         * gives null. Receiver details come from the order's contact person.
         */
        private EventData createMsgToDispatcher(){
            if(Constants.getInstance().getCurrnetUser() == null || mTaskEvent == null)
                return null;
            int idSender = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
            int idReciver = DatabaseManager.getInstance().getDBTask().getTasksDispatcher(mTaskEvent.getIdTask());

            if(idReciver >0 && idSender != idReciver){

                EventData eventData = null;
                TransUser sender = Constants.getInstance().getCurrnetUser().getTransUser();
                TransUser reciver = mTask.getOrder().getContactPerson();
                String msgText = getMsgTextFromCurrentTaskProblem();
                if (msgText != null && !msgText.equals("")) {
                    //send message through TM
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(ISocketEventRemote.class.getCanonicalName());
                    Date currentDate = new Date();
                    eventData = new EventData();
                    eventData.setmType("transmessenger");
                    eventData.setmMsgText(msgText);
                    eventData.setmMsgTimeStamp(currentDate.getTime());
                    eventData.setmMsgReceiverTransId(reciver.getTransId());
                    eventData.setmMsgReceiverIdTransUser(reciver.getIdTransUser());
                    eventData.setmMsgReceiverName(reciver.getName());
                    eventData.setmMsgReceiverSurname(reciver.getSurname());
                    eventData.setmMsgSenderTransId(sender.getTransId());
                    eventData.setmMsgType(2); //set to task event message type
                }
                return eventData;
            }
            else return null;
        }

        /**
         * Replaces this screen with the task list through the inherited activity controller.
         */
        private void backToTasksFragment(){
            mActivityController.switchContent(new TaskListVerticalFragment());
        }
    }

    private ReportTaskProblemAsyncTask reportTaskProblemAsyncTask;


	
	/**
	 * Builds the dispatcher message from the event's notes and call flag. It reads the type and
	 * the delay live from the buttons and the picker. Returns an empty string while mTaskEvent is
	 * null.
	 */
	private String getMsgTextFromCurrentTaskProblem(){
		String result="";
		if(mTaskEvent!=null){
			String initMsg = getString(R.string.msgFromDriverProblemLabel);
			// The order number gets its own line only when it is non-empty.
			String order = mTask.getOrder().getNumber().length()>0? "\r\n"+mTask.getOrder().getNumber()+"\r\n":"";

            String eventType = getEventText();
			
			String expDelay = getString(R.string.taskProblemExpectedDelay).toLowerCase();
			// Lowercases the label, then uppercases its first letter, which requires a non-empty
			// string. The line then reads "<Label>: 2,5 <unit>".
			expDelay = expDelay.substring(0, 1).toUpperCase()+expDelay.substring(1, expDelay.length());
			String hour = getString(R.string.taskDelayTimeUnit).toLowerCase();
			String delay = expDelay+": "+getDelayString()+" "+hour;

			String taskNoteLabel = mTaskEvent.getDescription();
			// The notes prefix appears only when the notes are non-empty.
			String taskNoteLabelPrefix = mTaskEvent.getDescription().length() >0? getString(R.string.msgFromDriverLabel)+":":"";
			// The call request line is added only when the call checkbox was checked.
			String callMe=mTaskEvent.getCallRequest()>0? "\r\n"+getString(R.string.taskProblemCallMePlease):"";
			// The task address gets its own line only when it is non-empty.
			String adresText=mTask.getAddress().length()>0? "\r\n"+mTask.getAddress():"";


			// Puts the notes in bold tags. trim then strips the leading and trailing whitespace
			// left by empty optional parts.
			result = String.format("%s: %s\r\n%s\r\n<b>%s %s</b> %s %s %s", initMsg,eventType,delay,taskNoteLabelPrefix,taskNoteLabel,callMe,order,adresText);
                result = result.trim();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see eu.nortetor.synch.ISyncResponse#onResponse(eu.nortetor.synch.SynchService.SynchType, android.os.Bundle)
	 */
	@Override
	public void onResponse(SynchService.SynchType type, Bundle data) {
		// Exceptions here are logged and swallowed.
		try{
			// Only ORDER_DELETE is handled. The screen closes when the deleted order is the one
			// this task belongs to.
			if(type==SynchService.SynchType.ORDER_DELETE){
				int idOrder =data.getInt("idOrder");
				if(	mTask.getOrder().getIdOrder() == idOrder){
					mActivityController.switchContent(new TaskListVerticalFragment());
				}
			}

		}
		catch(Exception ex){
            Crashlytics.logException(ex);
			ex.printStackTrace();
		}

	}

    /**
     * The ask flag defaults to true, so the dialog shows. Both buttons show the toast and store
     * the allow-SMS choice, and only the positive button sends. If asking is off, the event is
     * sent only when allow was stored as true. If allow is false, no SMS and no toast follow.
     */
    public void SendTaskEventBySMS(final Context context, final TaskEvent taskEventToSend)
    {
        final SharedPreferences sharedPreferences = context.getSharedPreferences("Td2", Context.MODE_PRIVATE);
        if(sharedPreferences.getBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS().toString(),true)){
            DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setToastText(context);
                    toast.show();
                    SMSSendTools.sendTaksEventBySMS(context,taskEventToSend);
                    // commit writes the choice synchronously, so the next report reads it at once.
                    sharedPreferences.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), true).commit();
                }
            };
            DialogInterface.OnClickListener cancelButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setToastText(context);
                    toast.show();
                    sharedPreferences.edit().putBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), false).commit();
                }
            };
            // The ask-option key is handed to the dialog together with both listeners.
            QuestionDialog.showDialog(context,
                    context.getString(R.string.SMSSettingDialogHeader),
                    context.getString(R.string.SMSSettingDialogMessage),
                    context.getString(R.string.SMSSettingDialogPositiveButtonText),
                    context.getString(R.string.SMSSettingDialogNegativeButtonText),
                    Constants.getSharedPreferencesOptionsAskAboutSMS().toString(),
                    okButton,
                    cancelButton);
        }
        else if(sharedPreferences.getBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(),false)){
            setToastText(context);
            toast.show();
            SMSSendTools.sendTaksEventBySMS(context,taskEventToSend);
        }

    }

}
