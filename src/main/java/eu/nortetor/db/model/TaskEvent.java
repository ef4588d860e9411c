package eu.nortetor.db.model;

import android.location.Location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import eu.nortetor.library.GPSUtility;
import eu.nortetor.server.Constants;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is representing entries of the table TaskEvent
 *
 */
@DatabaseTable(tableName = TaskEvent.dbTableName)
public class TaskEvent {
	/** Name of the table. */
	public static final String dbTableName = "TaskEvents";
	
	/** Constant field names. */
	
	/** Constant field name for field idTaskEvent. */
	public static final String columnIdTaskEvent = "idTaskEvent";
	
	/** Constant field name for field idTask. */
	public static final String columnIdTask = "idTask";
	
	/** Constant field name for field idVehicle. */
	public static final String columnIdVehicle = "idVehicle";
	
	/** Constant field name for field type. */
	public static final String columnEventType = "eventType";
	
	/** Constant field name for field idTransUser. */
	public static final String columnIdTransUser = "idTransUser";
	
	/** Constant field name for field eventTime. */
	public static final String columnEventTime = "eventTime";
	
	/** Constant field name for field description. */
	public static final String columnDescription = "description";
	
	/** Constant field name for field callRequest. */
	public static final String columnCallRequest = "callRequest";
	
	/** Constant field name for field userButtonPressTime. */
	public static final String columnUserButtonPressTime = "userButtonPressTime";
	
	/** Constant field name for field serverSaveTime. */
	public static final String columnServerSaveTime = "serverSaveTime";
	
	/** Constant field name for field latitude. */
	public static final String columnLatitude = "latitude";
	
	/** Constant field name for field longitude. */
	public static final String columnLongitude = "longitude";
	
	/** Constant field name for field delay. */
	public static final String columnDelay = "delay";
	
	/** Id of the task-event. */
	@DatabaseField(canBeNull = false, generatedId=true)
	int idTaskEvent;
	
	/** Reference to the task object. */
	@DatabaseField(canBeNull = false, columnName="idTask", foreign=true, foreignAutoRefresh=true)
	Task task;
	
	/** Reference to the TransUser object. */
	@DatabaseField(canBeNull = false, index=true, columnName="idTransUser", foreign=true, foreignAutoRefresh=true)
	TransUser transUser;
	
	/** Reference to the Vehicle object. */
	@DatabaseField(canBeNull = true, columnName="idVehicle", foreign=true, foreignAutoRefresh=true)
	Vehicle vehicle;
	
	/** Type of the event. */
	@DatabaseField(canBeNull = false)
	String eventType;
		
	/** Description of the event. */
	@DatabaseField	
	String description;
	
	/** sign if a call request was issued with the event. */
	@DatabaseField	
    int callRequest;
		
	/** Time, when the event was confirmed by the user. */
	@DatabaseField(canBeNull = false, dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date userButtonPressTime;
	
	/** Time, when the event was saved on the server. */
	@DatabaseField(canBeNull = true, dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date serverSaveTime;
	
	/**
	 * Set by prepareTaskEvent from the task's userConfirmationTime, so it is null whenever that
	 * is.
	 */
	@DatabaseField(canBeNull = true, dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date eventTime;
	
	/**
	 * Latitude and longitude stay 0 when no last known location was available in prepareTaskEvent.
	 */
	@DatabaseField	
    double latitude;
	
	/** Delay of the event. */
	@DatabaseField	
	int delay;
	
	@DatabaseField
	double longitude;
	

	/**
	 * Lazy collection that queries the database when iterated.
	 */
	@ForeignCollectionField(foreignFieldName="taskEvent")
	ForeignCollection<TaskEventPicture> taskEventPictures;
	
	/**
	 * Gets id of the task-event.
	 * @return
	 */
	public int getIdTaskEvent() {
		return idTaskEvent;
	}

	/**
	 * Sets the id of the task-event.
	 */
	public void setIdTaskEvent(int idTaskEvent) {
		this.idTaskEvent = idTaskEvent;
	}

	/**
	 * Gets reference to the task object.
	 * @return
	 */
	public Task getTask() {
		return task;
	}

	
	/**
	 * Returns 0 when no task is set.
	 */
	public int getIdTask() 
	{
		return (task != null) ? task.getIdTask() : 0;
	
	}
	
	/**
	 * Sets the reference to the task object.
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Gets reference to the TransUser object.
	 * @return
	 */
	public TransUser getTransUser() {
		return transUser;
	}

	/**
	 * Sets the reference to the the TransUser object.
	 */
	public void setTransUser(TransUser transUser) {
		this.transUser = transUser;
	}
	
	public Vehicle getVehicle() {
		return vehicle;
	}
	
	/**
	 * Returns 0 when no vehicle is set, which the column allows.
	 */
	public int getVehicleId() {
		return (vehicle != null) ? vehicle.getIdVehicle() : 0;
	}

	/**
	 * Sets the reference to the the vehicle object.
	 */
	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}
	
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	/**
	 * Gets description of the event.
	 * @return
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of the event.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets the sign if a call request was issued.
	 * @return
	 */
	public int getCallRequest() {
		return callRequest;
	}

	/**
	 * Sets the sign if a call request was issued.
	 */
	public void setCallRequest(int callRequest) {
		this.callRequest = callRequest;
	}
	
	/**
	 * Gets date, when the button confirmation has been pressed.
	 * @return
	 */
	public Date getUserButtonPressTime() {
		return userButtonPressTime;
	}

	/**
	 * Sets date, when the button confirmation has been pressed.
	 */
	public void setUserButtonPressTime(Date date) {
		this.userButtonPressTime = date;
	}
	
	/**
	 * Gets date, when the event was saved on server.
	 * @return
	 */
	public Date getServerSaveTime() {
		return serverSaveTime;
	}

	/**
	 * Sets date, when the event was saved on server.
	 */
	public void setServerSaveTime(Date date) {
		this.serverSaveTime = date;
	}

	/**
	 * Gets the latitude, on which the event occured.
	 * @return
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Sets the latitude, on which the event occured.
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * Gets the longitude, on which the event occured.
	 * @return
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * Sets the longitude, on which the event occured.
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public int getDelay() {
		return delay;
	}
	
	public void setDelay(int delay) {
		this.delay = delay;
	}

	/** Returns name of associated table */
	public static String getDbtablename() {
		return dbTableName;
	}

	/** Returns name of TaskID columnt */
	public static String getColumnidtask() {
		return columnIdTask;
	}

	/** Returns name of transuser's id columnt */
	public static String getColumnidtransuser() {
		return columnIdTransUser;
	}
	
	/** Returns name of vehicle's id' columnt */
	public static String getColumnidvehicle() {
		return columnIdVehicle;
	}

	public ForeignCollection<TaskEventPicture> getTaskEventPictures() {
		return taskEventPictures;
	}
	
	public void setTaskEventPictures(ForeignCollection<TaskEventPicture> taskPictures) {
		this.taskEventPictures = taskPictures;
	}
	
	public void setEventTime(Date date)
	{
		eventTime = date;
	}
	
	public Date getEventTime()
	{
		return eventTime;
	}

	public String getEventType() {
		return eventType;
	}
	
	/**
	 * Prefers the server save time and falls back to the button press time, whose column rejects
	 * null. Task uses this value to order its events.
	 */
	public Date getUserEventTime() {
		Date out = null;
		out = getServerSaveTime();
		if(out == null) {
			out = getUserButtonPressTime ();
		}
		return out;
	}
	
	
	/**
	 * Builds an unsaved event for the given task, which the caller must persist. Returns null when
	 * there is no current user or trans user, since the transUser column rejects null. task must
	 * not be null.
	 */
	public static TaskEvent prepareTaskEvent(String type, Task task) {
		TaskEvent event = null;
		
		if (Constants.getInstance().getCurrnetUser() == null || Constants.getInstance().getCurrnetUser().getTransUser()==null) return null;
		
		event = new TaskEvent();
		event.setEventType(type);
		
		// The last known location may be older than the event. When none exists, the coordinates
		// stay 0.
		Location location = GPSUtility.getGpsUtility().getLastKnownLocation();
		if (location != null)
    	{    		
    		event.setLatitude(location.getLatitude());
    		event.setLongitude(location.getLongitude());
    	}      	
		// Uses the device clock at the moment of the call.
		event.setUserButtonPressTime(Calendar.getInstance().getTime());
		event.setEventTime(task.getUserConfirmationTime());
		event.setTransUser(Constants.getInstance().getCurrnetUser().getTransUser());
		event.setTask(task);
		event.setDescription(task.getConfirmationNotes());		
			
		return event;
	}
}
