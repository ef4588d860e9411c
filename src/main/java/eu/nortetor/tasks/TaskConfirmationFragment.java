/*
 * Shows a form for confirming one task loaded from the database by id: a date picker limited to
 * the past seven days with its year hidden, a 24-hour time picker, notes and a picture list. A tap
 * on the accept button builds the confirmation time from the pickers, turns the chosen picture
 * URIs into Picture records and runs ConfirmTaskAsyncTask, which saves a confirmation TaskEvent
 * and then the task off the main thread. On success it starts the sync service, shows a toast or
 * offers SMS sending when offline, may broadcast a message for the dispatcher and switches back to
 * the task list. The sync receiver listens only between onResume and onPause, and leaves this
 * screen when the task's order is deleted.
 */
package eu.nortetor.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import eu.dorrario.Log.TransLogger;
import eu.dorrario.controls.SoftKeyboardStateHelper;
import eu.dorrario.controls.TransAcceptButton;
import eu.dorrario.controls.TransImagesListControl;
import eu.dorrario.controls.TransToast;
import eu.dorrario.interfaces.ISoftKeyboardStateListener;
import eu.dorrario.library.TransUtility;
import eu.dorrario.statistics.NorteTorStatistics;
import eu.transmessenger.EventData;
import eu.nortetor.R;
import eu.nortetor.db.DatabaseManager;
import eu.nortetor.db.model.Picture;
import eu.nortetor.db.model.Task;
import eu.nortetor.db.model.TaskEvent;
import eu.nortetor.db.model.TaskPicture;
import eu.nortetor.db.model.TransUser;
import eu.nortetor.imageviewer.FullScreenViewActivity;
import eu.nortetor.library.QuestionDialog;
import eu.nortetor.library.SynchIntentBuilder;
import eu.nortetor.library.TransFragment;
import eu.nortetor.server.Constants;
import eu.nortetor.sms.SMSSendTools;
import eu.nortetor.synch.ISyncResponse;
import eu.nortetor.synch.SynchResponseReceiver;
import eu.nortetor.synch.SynchService;

import java.io.File;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Hosts the confirmation form; the host activity must implement OnTaskListChanged, and click and
 * sync responses arrive through the two interfaces it implements.
 */
public class TaskConfirmationFragment extends TransFragment
        implements View.OnClickListener, ISyncResponse {
    /**
     * Argument key holding the task id; newInstance writes it and onCreate reads it.
     */
    public static final String TASK_PARAM = "taskId";
    /**
     * Number of days before today the date picker accepts; for example, with today on day 10 of a
     * month, the earliest allowed day is day 3.
     */
    private static final int MIN_DAYS = 7;
    private static final String TAG = "TaskConfirmationFragment";
    /**
     * Text size in sp for the time picker's divider and for the dividers built by
     * addDividerControl.
     */
    private static final int FONT_SIZE = 26;
    /**
     * Stays null when no id was passed or the query failed; the form then shows no task data and
     * the accept button does nothing.
     */
    private Task mTask;
    private DatePicker dpTaskConfirmation;
    private TimePicker tpTaskTime;
    private TransAcceptButton btTaskConfirmation;
    /**
     * True from onPreExecute until a failure or cancel; read by onClick to ignore further taps.
     */
    private boolean waitingForConfirm = false;
    private EditText etTaskConfirmNotes;

    /**
     * Set in onAttach and told about the change in backToTasksFragment.
     */
    private TransFragment.OnTaskListChanged mCallback;

    /**
     * Button row that the keyboard listener moves between the two layouts below, so it has exactly
     * one parent at a time.
     */
    private LinearLayout buttonLinearLayout;

    private LinearLayout llTransScrollViewTaskConfirmation;
    private LinearLayout llTaskConfirmation;

    private TransImagesListControl imageListControl;

    private SynchResponseReceiver synchResponseReceiver;

    /**
     * Kept so onStop can cancel a save that is still running.
     */
    private ConfirmTaskAsyncTask confirmTask;

    private TransToast toast;

    /**
     * Creates the fragment with the task id in its arguments, so the id survives the fragment
     * being recreated by the system.
     */
    public static TaskConfirmationFragment newInstance(int taskId) {
        Bundle args = new Bundle();
        args.putInt(TASK_PARAM, taskId);
        TaskConfirmationFragment fragment = new TaskConfirmationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);   // This makes sure that the container activity has implemented the callback interface
        try {
            // Throws ClassCastException when the activity does not implement the interface; it is
            // rethrown with the activity's description so the failing host can be identified.
            mCallback = (TransFragment.OnTaskListChanged) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so onResponse is only called while the fragment
        // is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(synchResponseReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers the receiver built in onCreate for this action; matching broadcasts reach
        // onResponse.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(
                        synchResponseReceiver,
                        new IntentFilter("eu.nortetor.synch.SynchResponseReceiver"));

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(TASK_PARAM)) {
                try {
                    // On SQLException mTask stays null; the error is sent to Crashlytics and the
                    // app log instead of ending the screen.
                    mTask = DatabaseManager.getInstance().getDBNorteTorHelper().getTaskDao().queryForId(args.getInt(TASK_PARAM));
                } catch (SQLException ex) {
                    Crashlytics.logException(ex);
                    TransLogger.getLogger().e(ex);
                }
            }
        }

        toast = new TransToast(getActivity());

        // Built here, before the first onResume registers it.
        synchResponseReceiver = new SynchResponseReceiver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(R.string.taskConfirmationTitle);
    }

    /**
     * Chooses one of four success messages from two facts: whether the device is online and
     * whether the task's picture collection is non-empty. mTask must not be null here.
     */
    private void setToastText(Context context) {
        if (TransUtility.isConnectedToInternet(context)) {
            if (mTask.getTaskPictures().size() > 0) {
                toast.getToastText().setText(R.string.taskConfirmationSuccess);
            } else {
                toast.getToastText().setText(R.string.taskConfirmationSuccessNoCMR);
            }
        } else {
            if (mTask.getTaskPictures().size() > 0) {
                toast.getToastText().setText(R.string.taskConfirmationSuccessNoNet);
            } else {
                toast.getToastText().setText(R.string.taskConfirmationSuccessNoCMRNoNet);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // imageListControl was found in onCreateView, which runs before this method.
        imageListControl.setParentFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task_confirmation, container, false);

        // rootView is the field inherited from TransFragment that later lookups use.
        rootView = v;

        imageListControl = (TransImagesListControl) rootView.findViewById(R.id.imageListControl);
        // The same preferences name is read in sendTaskConfirmationBySMS.
        imageListControl.setSharedPreferences("Td2");

        setImages();

        dpTaskConfirmation = (DatePicker) v.findViewById(R.id.dpTaskConfirmMonth);
        // Hides the year and restricts the date range before any saved confirmation time is shown.
        configureDatePicker();

        tpTaskTime = (TimePicker) v.findViewById(R.id.tpTaskConfirmTime);
        btTaskConfirmation = (TransAcceptButton) v.findViewById(R.id.btTaskConfirmation2);
        btTaskConfirmation.setOnClickListener(this);

        etTaskConfirmNotes = (EditText) v.findViewById(R.id.etTaskConfirmNotes);
        // Fills the time picker with the current time; a saved confirmation below then overrides
        // it.
        configureTimePicker();
        if (mTask != null) {
            etTaskConfirmNotes.setText(mTask.getConfirmationNotes());
            Date date = null;
            // Looks for an earlier event of the type confirmTask creates; finding one means the
            // task is being updated, not confirmed for the first time.
            TaskEvent taskEvent = mTask.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
            if (taskEvent != null) {
                date = taskEvent.getUserEventTime();
            }
            if (date != null) {
                // For example, a saved event time of 14:05 sets the picker to hour 14 and minute 5
                // and relabels the button as an update.
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTime(date);
                tpTaskTime.setIs24HourView(true);
                tpTaskTime.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                tpTaskTime.setCurrentMinute(calendar.get(Calendar.MINUTE));

                btTaskConfirmation.setText(getResources().getString(
                        R.string.taskUpdate));

            }
            imageListControl.setParentFragment(this);
            setImages();
        }

        buttonLinearLayout = (LinearLayout) rootView
                .findViewById(R.id.taskConfirmationButtonLayout);
        llTransScrollViewTaskConfirmation = (LinearLayout) rootView
                .findViewById(R.id.llTransScrollViewTaskConfirmation);

        llTaskConfirmation = (LinearLayout) rootView.findViewById(R.id.llTaskConfirmation);

        // The helper reports keyboard opening and closing for this view tree to the listener added
        // below.
        SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(rootView);

        softKeyboardStateHelper
                .addSoftKeyboardStateListener(new ISoftKeyboardStateListener() {
                    @Override
                    public void onSoftKeyboardOpened(int keyboardHeightInPx) {

                        // A view can have only one parent, so it is removed before being added;
                        // when the keyboard is open the buttons go inside the scrolling layout so
                        // they stay reachable.
                        llTaskConfirmation.removeView(buttonLinearLayout);
                        llTransScrollViewTaskConfirmation.addView(buttonLinearLayout);
                    }

                    @Override
                    public void onSoftKeyboardClosed() {
                        // Reverses the move above, putting the buttons back in the fixed layout
                        // when the keyboard closes.
                        llTransScrollViewTaskConfirmation.removeView(buttonLinearLayout);
                        llTaskConfirmation.addView(buttonLinearLayout);
                    }
                });

        // add multiple ImagesSelection click listener here.
        AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                 * eg if position=0 then a click on add new/photo gallery should open (you can handle
                 * your own way) else if need to view full image
                 */
                if (position == 0) {
                    // opens image/photo selection dialog
                    imageListControl.selectPicture();
                } else {
                    // to view full/zoom screen image, IMAGE_VIEWER_URI_FILE_PATHS - all/current
                    // uri images paths
                    Intent intent = new Intent(getActivity(), FullScreenViewActivity.class);
                    intent.putParcelableArrayListExtra(FullScreenViewActivity.IMAGE_VIEWER_URI_FILE_PATHS, (ArrayList<Uri>)imageListControl.getPictures());

                    // position - 1 because position is passed with adapter position contained add/gallery action buttons which is not added to pictures list on activity result
                    intent.putExtra(FullScreenViewActivity.IMAGE_VIEWER_POSITION, position - 1);
                    // Request code 5001 brings the viewer's result back to onActivityResult, which
                    // hands it to the image control.
                    startActivityForResult(intent, 5001);
                }
            }
        };

        // set the above listener
        imageListControl.setOnItemClickListener(myOnItemClickListener);

        return v;
    }

    /**
     * Loads the stored paths of the task's pictures into the image control as file URIs; pictures
     * without a path are skipped.
     */
    private void setImages() {
        if (mTask != null && imageListControl != null) {
            List<Uri> pictures = new ArrayList<Uri>();

            for (TaskPicture taskPicture : mTask.getTaskPictures()) {
                if (taskPicture.getPicture() != null
                        && taskPicture.getPicture().getPath() != null) {
                    File file = new File(taskPicture.getPicture().getPath());
                    Uri fileUri = Uri.fromFile(file);
                    pictures.add(fileUri);
                }
            }

            // With no usable path the control keeps whatever list it already has.
            if (pictures.size() > 0) {
                // display previously saved pictures
                imageListControl.setPictures(pictures);
            }
        }
    }

    /**
     * Uses reflection to find a field named mDivider on the picker's runtime class and enlarge its
     * text; when no such field exists the loop does nothing. Then sets 24-hour mode and the
     * current time.
     */
    private void configureTimePicker() {
        try {
            Field[] f = tpTaskTime.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("mDivider")) {
                    field.setAccessible(true);
                    Object dmDivider = new Object();
                    dmDivider = field.get(tpTaskTime);
                    TextView dmDividerTextView = (TextView) dmDivider;
                    // Casting null succeeds in Java, so this check is what protects the
                    // setTextSize call.
                    if (dmDivider != null) {
                        dmDividerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
                    }
                }
            }
            tpTaskTime.setIs24HourView(true);
            tpTaskTime.setCurrentHour(GregorianCalendar.getInstance().get(
                    Calendar.HOUR_OF_DAY));
            tpTaskTime.setCurrentMinute(GregorianCalendar.getInstance().get(
                    Calendar.MINUTE));
        } catch (IllegalAccessException e) {
            TransLogger.getLogger().e(e);
        } catch (IllegalArgumentException e) {
            TransLogger.getLogger().e(e);
        }

    }

    /**
     * Hides the year part of the date picker, then limits the selectable date to the range from
     * MIN_DAYS ago to today.
     */
    private void configureDatePicker() {
        try {

            // From Lollipop on, the year view is found through the system resource id; a result of
            // 0 means no such id, and then nothing is hidden.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int yrId = Resources.getSystem().getIdentifier("year", "id", "android");
                if (yrId != 0) {
                    View yr = dpTaskConfirmation.findViewById(yrId);
                    if (yr != null) {
                        yr.setVisibility(View.GONE);
                    }
                }
            } else {
                // Before Lollipop the year control is reached through reflection, trying either of
                // two field names.
                Field[] f = dpTaskConfirmation.getClass().getDeclaredFields();
                for (Field field : f) {
                    if (field.getName().equals("mYearPicker")) {
                        field.setAccessible(true);
                        Object yearPicker = new Object();
                        yearPicker = (View) field.get(dpTaskConfirmation);
                        ((View) yearPicker).setVisibility(View.GONE);
                    } else if (field.getName().equals("mYearSpinner")) {
                        field.setAccessible(true);
                        Object yearPicker = new Object();
                        yearPicker = (View) field.get(dpTaskConfirmation);
                        ((View) yearPicker).setVisibility(View.GONE);
                    }
                }

            }



            // Both bounds are captured once, when the picker is configured, and the listener below
            // compares against them.
            Calendar maxDate = Calendar.getInstance();

            int maxYear = maxDate.get(Calendar.YEAR);
            final int maxMonth = maxDate.get(Calendar.MONTH);
            final int naxDay = maxDate.get(Calendar.DAY_OF_MONTH);

            Calendar minDate = Calendar.getInstance();
            minDate.add(Calendar.DAY_OF_MONTH, -MIN_DAYS);

            final int minYear = minDate.get(Calendar.YEAR);
            final int minMonth = minDate.get(Calendar.MONTH);
            final int minDay = minDate.get(Calendar.DAY_OF_MONTH);

            // Starts on today; any change beyond a bound snaps back to it. For example, moving to
            // tomorrow resets to today, and moving to eight days ago resets to seven days ago.
            dpTaskConfirmation.init(maxYear, maxMonth, naxDay, new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, day);
                    // newDate carries the current time of day, so choosing today compares later
                    // than maxDate and only re-sets the same day.
                    if (maxDate.before(newDate)) {
                        view.init(maxYear, maxMonth, naxDay, this);
                    }
                    if (minDate.after(newDate)) {
                        view.init(minYear, minMonth, minDay, this);
                    }
                }
            });
        } catch (IllegalAccessException e) {
            TransLogger.getLogger().e(e);
        } catch (IllegalArgumentException e) {
            TransLogger.getLogger().e(e);
        }
    }

    /**
     * Walks down the first branch of the view tree until it finds a NumberPicker, then inserts a
     * ":" TextView right after it; the break statements mean only the first picker or first nested
     * group is visited.
     */
    private void addDividerControl(ViewGroup viewGroup) {

        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View v = viewGroup.getChildAt(i);
            if (v instanceof NumberPicker) {
                try {
                    final View nextView = ((NumberPicker) v).getChildAt(0);
                    viewGroup.measure(0, 0);
                    int h = v.getMeasuredHeight();
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            h);
                    params.gravity = Gravity.CENTER;
                    TextView divider = new TextView(viewGroup.getContext());
                    divider.setText(":");
                    divider.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_SIZE);
                    divider.setLayoutParams(params);
                    nextView.measure(0, 0);
                    // Top padding is the measured height of the picker's first child plus 5
                    // pixels, pushing the colon down to the picker's middle row.
                    divider.setPadding(0, Math.round(nextView.getMeasuredHeight() + 5), 0, 0);
                    // The pre-increment places the divider directly after the picker; the loop
                    // then stops at the break.
                    viewGroup.addView(divider, ++i);
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                    TransLogger.getLogger().e(ex);
                }
                break;
            } else if (v instanceof ViewGroup) {
                addDividerControl((ViewGroup) v);
                break;
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btTaskConfirmation2:
                // The flag is set in onPreExecute and cleared on failure or cancel. This stops a second
                // tap from saving a second confirmation event while one is running.
                if (!waitingForConfirm) {
                    if (mTask != null) {
                        // With at least one picture, one statistics event is logged per picture
                        // before confirming; with none, the user is asked whether to go on without
                        // a photo.
                        if(imageListControl.getPictures().size() > 0) {
                            for (Uri p : imageListControl.getPictures()) {
                                NorteTorStatistics.addButtonClickEvent(getActivity(), "Confirmation_picture");
                            }
                            confirmTask();
                        } else {
                            showNoPhotoAlertToUser();
                        }
                    }
                } else {
                    // Returning here also skips super.onClick for taps made while a save is
                    // running.
                    return;
                }
                break;
        }

        // Every click other than the ignored repeat taps is also passed to the base class.
        super.onClick(v);
    }

    /**
     * Writes the form values into mTask and starts the background save; it runs either from the
     * accept button or from the dialog's continue button.
     */
    private void confirmTask() {
        Calendar c = Calendar.getInstance();
        // Seconds are set to 0, while the milliseconds stay those of the current instant because
        // Calendar.set does not touch them.
        c.set(dpTaskConfirmation.getYear(), dpTaskConfirmation.getMonth(),
                dpTaskConfirmation.getDayOfMonth(), tpTaskTime.getCurrentHour(),
                tpTaskTime.getCurrentMinute(), 0);
        mTask.setUserConfirmationTime(c.getTime());
        mTask.setStatus("1");
        // The confirmation time is the moment of the tap, kept apart from the user-chosen time set
        // above.
        mTask.setConfirmationTime(new Date());
        if (etTaskConfirmNotes != null) {
            mTask.setConfirmationNotes(etTaskConfirmNotes.getText().toString());
        }

        int cmrPicturesCount = 0;
        List<Picture> taskPictures = new ArrayList<Picture>();
        // URIs that cannot be turned into a file path are skipped and not counted; for example,
        // three pictures with one unresolved give a count of 2.
        for (Uri p : imageListControl.getPictures()) {
            String path = TransUtility.decodeMediaUriToPath(getActivity(), p);
            if (path != null) {
                Picture picture = new Picture();
                File file = new File(path);
                picture.setDate(new Date());
                picture.setName(file.getName());
                picture.setPath(file.getPath());
                taskPictures.add(picture);
                cmrPicturesCount++;
            }

        }
        mTask.setCMRPicturesCount(cmrPicturesCount);

        confirmTask = new ConfirmTaskAsyncTask(taskPictures);
        // execute calls onPreExecute on this thread before returning, so the button enters its
        // loading state and the flag is set at once.
        confirmTask.execute(
                TaskEvent.prepareTaskEvent("LbGeoStatTaskConfirmation", mTask));
    }

    /**
     * Hides the keyboard and cancels a running save; the save may already have written its data,
     * and onCancelled handles that case.
     */
    @Override
    public void onStop() {
        mActivityController.hideSoftKeyboard();
        super.onStop();

        if (confirmTask != null && confirmTask.getStatus() == AsyncTask.Status.RUNNING) {
            confirmTask.cancel(true);
        }

    }

    /**
     * Each result, including the 5001 result from the full-screen viewer, is passed to both
     * image-control handlers.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(imageListControl != null) {
            // accept and gallery button
            imageListControl.onPictureSelected(requestCode, resultCode, data);

            // set images latest view to the control. Call function in activity result in parent fragment
            imageListControl.onReturnFromFullScreenImageViewer(requestCode, resultCode, data, FullScreenViewActivity.IMAGE_VIEWER_URI_FILE_PATHS);
        }
    }

    /**
     * Asks whether to confirm without a photo: the positive button confirms at once, the negative
     * button opens picture selection, and back just closes the dialog.
     */
    private void showNoPhotoAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // set dialog message
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.taskConfirmationTakePhoto))
                .setTitle(getString(R.string.taskConfirmationAddPhotoTitle))
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.taskConfirmationContinueWithoutPhoto), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                confirmTask();
                            }
                        }
                );
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.taskConfirmationAddPhoto), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (imageListControl != null) {
                    imageListControl.selectPicture();
                }
            }
        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Reacts only to order deletions: when the deleted order is this task's order, the screen is
     * replaced with the task list. Any exception, such as one from a missing task or order, is
     * logged.
     */
    @Override
    public void onResponse(SynchService.SynchType type, Bundle data) {
        try {
            if (type == SynchService.SynchType.ORDER_DELETE) {
                // Bundle.getInt returns 0 when the key is absent.
                int idOrder = data.getInt("idOrder");
                if (mTask.getOrder().getIdOrder() == idOrder) {
                    mActivityController.switchContent(new TaskListVerticalFragment());
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(ex);
            TransLogger.getLogger().e(ex);
        }
    }

    /**
     * Builds the message text: title, load or unload, order number line when present, address,
     * confirmation time and notes, joined with CRLF. For example, with no order number and no
     * notes the text ends after the time line, because trim drops the trailing CRLF.
     */
    private String getMsgTextFromCurrentTask() {
        String result = "";
        if(mTask != null){
            TaskEvent taskEvent = mTask.getLastTaskEventOfType("LbGeoStatTaskConfirmation");
            String taskConfirmation = getString(R.string.taskConfirmationTitle);
            String orderNr = "";
            if(mTask.getOrder().getNumber().length() > 0){
                orderNr = mTask.getOrder().getNumber() + "\r\n";
            }
            String loadUnload = "";
            // Any task type other than "loading" is reported as unloading.
            if(mTask.getTaskType().equals("loading")){
                loadUnload = getString(R.string.taskListVerticalLoad);
            } else {
                loadUnload = getString(R.string.taskListVerticalUnload);
            }

            String confirmationTimeTitle = getString(R.string.taskConfirmationGroupTime).toLowerCase();
            // Capitalises only the first letter of the lower-cased title, so "CONFIRMATION TIME"
            // becomes "Confirmation time".
            confirmationTimeTitle = confirmationTimeTitle.substring(0, 1).toUpperCase() + confirmationTimeTitle.substring(1, confirmationTimeTitle.length());

            String confirmationTime = "";
            if(taskEvent != null) {
                confirmationTime = confirmationTimeTitle + " " + TransUtility.convertDateToString(taskEvent.getUserEventTime(), "");
            }

            String notesText = "";
            if(mTask.getConfirmationNotes() != null){
                notesText = mTask.getConfirmationNotes();
            }
            result = String.format("%s\r\n%s\r\n%s%s\r\n%s\r\n%s",taskConfirmation, loadUnload, orderNr, mTask.getAddress()!= null ? mTask.getAddress() : "", confirmationTime, notesText);
        }

        return result.trim();
    }

    /**
     * While the ask preference is true (the default), a question dialog decides: OK sends the SMS
     * and stores permission, cancel stores refusal and sends nothing, and both show the toast.
     * Otherwise the stored permission, false by default, decides whether to send.
     */
    public void sendTaskConfirmationBySMS(final Context context, final TaskEvent event){
        final SharedPreferences sharedPreferences = context.getSharedPreferences("Td2", Context.MODE_PRIVATE);

        if (sharedPreferences.getBoolean(Constants.getSharedPreferencesOptionsAskAboutSMS().toString(), true)){
            DialogInterface.OnClickListener okButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    setToastText(context);
                    toast.show();
                    SMSSendTools.sendTaksEventBySMS(context, event);
                    // commit writes the preference synchronously, so the choice is stored before
                    // the dialog closes.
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

            QuestionDialog.showDialog(context, context.getString(R.string.SMSSettingDialogHeader),
                    context.getString(R.string.SMSSettingDialogMessage),
                    context.getString(R.string.SMSSettingDialogPositiveButtonText),
                    context.getString(R.string.SMSSettingDialogNegativeButtonText),
                    Constants.getSharedPreferencesOptionsAskAboutSMS().toString(),
                    okButton, cancelButton);
        } else {
            //sms send mode in preference
            if(sharedPreferences.getBoolean(Constants.getSharedPreferencesSettingAllowSendBySMS().toString(), false)) {
                setToastText(context);
                toast.show();
                SMSSendTools.sendTaksEventBySMS(context, event);
            }
        }
    }

    /**
     * Runs the two database writes in the background and the user-facing results on the main
     * thread; it reads and changes mTask from both.
     */
    private class ConfirmTaskAsyncTask extends AsyncTask<TaskEvent, Void, Boolean> {
        TaskEvent mEvent;
        List<Picture> mTaskPictures;

        public ConfirmTaskAsyncTask (List<Picture> taskPictures){
            super();
            mTaskPictures = taskPictures;
        }

        @Override
        protected Boolean doInBackground(TaskEvent... params) {
            Boolean ok = false;
            // With no event passed, ok stays false and onPostExecute shows the failure toast.
            if (params.length > 0) {
                mEvent = params[0];
                // The event is written before the task, so the task and its CMR pictures are
                // stored and queued only after it is saved.
                ok = DatabaseManager.getInstance().getDBTaskEvent().addTaskEvent(mEvent, null);
                if (ok) {
                    // A copy: adding to the task's own collection would store the event again.
                    Collection<TaskEvent> events = new ArrayList<TaskEvent>(mTask.getTaskEvents());
                    events.add(mEvent);
                    mTask.setTaskEvents(events);
                    if (mTask != null) {
                        mTask.setUserAcceptanceTime(new Date());
                        // The task save's result becomes the task's result and selects the branch
                        // in onPostExecute.
                        ok = DatabaseManager.getInstance().getDBTask().confirmTask(mTask, mTaskPictures);
                    }
                }
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // If the fragment is no longer attached, nothing is shown and no navigation happens.
            if (getActivity() != null) {
                Context context = getActivity();
                if (result) {
                    if (getActivity() != null) {
                        SynchIntentBuilder builder = Constants.getIntentBuilder(context);
                        builder.getIntent().setClass(context, SynchService.class);
                        builder.startService();
                    }
                    // SMS is offered only when offline, with a logged-in user whose SMS feature is
                    // on; otherwise the normal success toast is shown.
                    if (!TransUtility.isConnectedToInternet(context) && mTask != null
                            && Constants.getInstance().getCurrnetUser() != null
                            && Constants.isSMSFutureON(Constants.getInstance().getCurrnetUser().getTransUser())) {
                        sendTaskConfirmationBySMS(context, mEvent);
                    } else {
                        setToastText(context);
                        toast.show();
                    }
                    // The dispatcher message is broadcast only when the package named here is
                    // installed and createMsgToDispatcher returns a message.
                    if (eu.nortetor.library.TransUtility.isAppInstalled(context, "eu.tmapplication")) {
                        EventData eventData = createMsgToDispatcher();
                        if (eventData != null) {
                            Intent intent = new Intent("eu.nortetor.messenger.SendMessageReceiver");
                            intent.putExtra("eventData", eventData);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        }
                    }

                    // On success waitingForConfirm stays true, so the button ignores taps until
                    // the screen is replaced.
                    btTaskConfirmation.disableLoadingState();
                    backToTasksFragment();
                } else {
                    btTaskConfirmation.disableLoadingState();
                    Toast.makeText(context, R.string.taskConfirmationFaild, Toast.LENGTH_SHORT).show();
                    waitingForConfirm = false;
                }
            }
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            // A confirmation saved before the cancel is still queued for sync.
            if (Boolean.TRUE.equals(result) && getActivity() != null) {
                SynchIntentBuilder builder = Constants.getIntentBuilder(getActivity());
                builder.getIntent().setClass(getActivity(), SynchService.class);
                builder.startService();
            }
            btTaskConfirmation.disableLoadingState();
            waitingForConfirm = false;
        }

        @Override
        protected void onPreExecute() {
            waitingForConfirm = true;
            btTaskConfirmation.enableLoadingState();
            super.onPreExecute();
        }

        /**
         * Tells the host that the task list changed, shows the list and broadcasts an update
         * request to any list receiver.
         */
        private void backToTasksFragment(){
            mCallback.onTaskListChanged();
            mActivityController
                    .switchContent(new TaskListVerticalFragment());
            Intent intent = new Intent("eu.nortetor.tasks.UpdateListBroadcastReceiver");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        /**
         * Returns null unless a user is logged in, the task has a dispatcher id above 0 that
         * differs from the sender's, and the text is non-empty; the recipient details come from
         * the order's contact person.
         */
        private EventData createMsgToDispatcher() {
            EventData ed = null;
            if (Constants.getInstance().getCurrnetUser() != null && mTask != null) {
                int idSender = Constants.getInstance().getCurrnetUser().getTransUser().getIdTransUser();
                int idReciver = DatabaseManager.getInstance().getDBTask().getTasksDispatcher(mTask.getIdTask());
                if (idReciver > 0) {
                    if (idSender != idReciver) {
                        TransUser sender = Constants.getInstance().getCurrnetUser().getTransUser();
                        TransUser reciver = mTask.getOrder().getContactPerson();
                        String msgText = getMsgTextFromCurrentTask();
                        if (msgText != null && !msgText.equals("")) {
                            Date date = new Date();
                            ed = new EventData();
                            ed.setmType("transmessenger");
                            ed.setmMsgText(msgText);
                            ed.setmMsgTimeStamp(date.getTime());
                            ed.setmMsgReceiverTransId(reciver.getTransId());
                            ed.setmMsgReceiverIdTransUser(reciver.getIdTransUser());
                            ed.setmMsgReceiverName(reciver.getName());
                            ed.setmMsgReceiverSurname(reciver.getSurname());
                            ed.setmMsgSenderTransId(sender.getTransId());
                            ed.setmMsgType(3);
                        }
                    }
                }
            }
            return ed;
        }
    }
}
