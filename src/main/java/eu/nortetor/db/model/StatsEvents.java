package eu.nortetor.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * This class is representing entries of the table StatsEvents
 *
 */
@DatabaseTable(tableName = StatsEvents.tableName)
public class StatsEvents {
	
	/** Name of the table.*/
	public static final String tableName = "StatsEvents";
	
	/**Constant field names. */
	
	/**constant field name for field idEvent.*/
	public static final String columnIdEvent = "idEvent";
	
	/**constant field name for field applicationName*/
	public static final String columnApplicationName = "applicationName";
	
	/**constant field name for field userTransId*/
	public static final String columnUserTransId = "userTransId";
	
	/**constant field name for field eventName*/
	public static final String columnEventName = "eventName";
	
	/**constant field name for field eventGroup*/
	public static final String columnEventGroup = "eventGroup";
	
	/**constant field name for field eventDate*/
	public static final String columnEventDate = "eventDate";
	
	/**Id of the event. Will be generated automatically*/
	@DatabaseField(canBeNull = false, generatedId=true)
	int idEvent;
	
	/**Name of the application, from which the event was triggered*/
	@DatabaseField(canBeNull = false)
    String applicationName;
	
	/**The user transid*/
	@DatabaseField(canBeNull = false)
    String userTransId;
	
	/**Name of the event*/
	@DatabaseField(canBeNull = false)
	String eventName;
	
	/**Group of the event*/
	@DatabaseField(canBeNull = false)
	String eventGroup;
	
	/**Date of the event*/
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
	Date eventDate;
	
	/**Simple constructor. Will create new object without parameters*/
	public StatsEvents() {
	}
	
	/**
	 * More complex constructor
	 * @param applicationName name of the application
	 * @param userTransId id of the transuser
	 * @param eventName name of the event
	 * @param eventGroup group of the event
	 * @param eventDate date of the event
	 */
	public StatsEvents(String applicationName, String userTransId, String eventName, String eventGroup, Date eventDate)
	{
		// idEvent stays 0 here so ORMLite assigns it on create. The four strings must be non-null
		// before saving, because their columns reject null. eventDate may be null.
		this.applicationName = applicationName;
		this.userTransId = userTransId;
		this.eventName = eventName;
		this.eventGroup = eventGroup;
		this.eventDate = eventDate;
	}

	/**Get the id of the event*/
	public int getIdEvent() {
		// Zero until the row has been created and the generated id written back.
		return idEvent;
	}

	/**Set the id of the event*/
	public void setIdEvent(int idEvent) {
		this.idEvent = idEvent;
	}

	/**Get name of the application*/
	public String getApplicationName() {
		return applicationName;
	}

	/**Set name of the application*/
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}
	
	/**Get the user trans id the event*/
	public String getUserTransId() {
		return userTransId;
	}

	/**Set the user trans id the event*/
	public void setUserTransId(String value) {
		this.userTransId = value;
	}

	/**Get the name of the event*/
	public String getEventName() {
		return eventName;
	}

	/**Set the name of the event*/
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**Get the group of the event*/
	public String getEventGroup() {
		return eventGroup;
	}

	/**Set the group of the event*/
	public void setEventGroup(String eventGroup) {
		this.eventGroup = eventGroup;
	}
	
	/**Get the date of the event*/
	public Date getEventDate() {
		// Stored as text in yyyy-MM-dd HH:mm:ss with no zone, so a value read back loses its
		// milliseconds. For example, 10:15:30.750 comes back as 10:15:30.
		return eventDate;
	}

	/**Set the date of the event*/
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}
		
	
}
