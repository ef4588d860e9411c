package eu.nortetor.db.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * This class is representing entries of the table Task
 *
 */
@DatabaseTable(tableName = Task.dbTableName)
public class Task {
	/** Name of the table */
	public static final String dbTableName = "Tasks";
	
	/** Constant field names. */
	
	/** Constant field name for field idTask */
	public static final String columnIdTask = "idTask";
	
	/** Constant field name for field order */
	public static final String columnOrder = "idOrder";
	
	/** Constant field name for field IdOrder. */
	public static final String columnIdOrder = "idOrder";
	
	/** Constant field name for field taskType */
	public static final String columnTaskType = "taskType";
	
	/** Constant field name for field status */
	public static final String columnStatus = "status";
	
	/** Constant field name for field date */
	public static final String columnDate= "date";

	/** Constant field name for field startTime */
	public static final String columnStartTime = "startTime";
	
	/** Constant field name for field endTime */
	public static final String columnEndTime = "endTime";
	
	/** Constant field name for field comment */
	public static final String columnComment = "comment";

	/** Constant field name for field confirmationTime */
	public static final String columnConfirmationTime = "confirmationTime";
	
	/** Constant field name for field confirmationTime on the user device */
	public static final String columnUserConfirmationTime = "userConfirmationTime";
	
	/** Constant field name for field userAcceptanceTime */
	public static final String columnUserAcceptanceTime = "userAcceptanceTime";
	
	/** Constant field name for field userReviewed*/
	public static final String columnUserReviewed = "userReviewed";
		
	/** Constant field name for field country */
	public static final String columnCountry = "country";
	
	/** Constant field name for field city */
	public static final String columnCity = "city";
	
	/** Constant field name for field citySearch */
	public static final String columnCitySearch = "citySearch";
	
	/** Constant field name for field streetSearch */
	public static final String columnStreetSearch = "streetSearch";
	
	/** Constant field name for field companyNameSearch */
	public static final String columnCompanyNameSearch = "companyNameSearch";
	
	/** Constant field name for field postCode */
	public static final String columnPostCode = "postCode";
	
	/** Constant field name for field street */
	public static final String columnStreet = "street";
	
	/** Constant field name for field number */
	public static final String columnNumber = "number";
	
	/** Constant field name for field addressNote */
	public static final String columnAdressNote = "addressNote";
		
	/** Constant field name for field lon */
	public static final String columnLon = "lon";
	
	/** Constant field name for field lat */
	public static final String columnLat = "lat";
	
	/** Constant field name for field companyName */
	public static final String columnCompanyName = "companyName";
	
	/** Constant field name for field taskEvents */
	public static final String columnTaskEvents = "idTaskEvent";
	
	/** Constant field name for field cmrPicturesCount */
	public static final String columnCMRPicturesCount = "cmrPicturesCount";
	
	public static final String columnConfirmationNotes = "confirmationNotes";
	
	public static final String columnIsSynch = "isSynch";
	
	/**
	 * String values for event types. The type argument of getEventByType and
	 * getLastTaskEventOfType is matched with contains, so a string joining several of these
	 * matches an event of any of them.
	 */
	public static class EventTypes {
		public static final String ACCIDENT = "LbGeoStatAccident";
		public static final String BORDER_JAM = "LbGeoStatBorderJam";
		public static final String CAR_DAMAGE = "LbGeoStatCarDamage";
		public static final String OTHER = "LbGeoStatOther";
		public static final String POLICE_CONTROL = "LbGeoStatPoliceControl";
		public static final String ROUTE_JAM = "LbGeoStatRouteJam";
		public static final String CARGO_LOADING = "LbGeoStatCargoLoading";
		public static final String CARGO_UNLOADING = "LbGeoStatCargoUnloading";
		public static final String REPORT_ENTRY = "LbGeoStatReportEntry";
		public static final String TASK_ACCEPTANCE = "LbGeoStatTaskAcceptance";
		public static final String CONFIRMATION = "LbGeoStatTaskConfirmation";
	}
	
	/** Id of the task. */
	@DatabaseField(canBeNull = false, generatedId=false, id=true)
	int idTask;
	
	/** Reference to the order object. */
	@DatabaseField(canBeNull = true, columnName=Task.columnOrder, foreign=true, foreignAutoRefresh=true)
	Order order;
	
	/** Type of the task. */
	@DatabaseField
	String taskType;
	
	/** Flag if the task is waiting for synchronization; not stored in the database. */
	boolean waitingForSync;
	
	/**
	 * Status of the task as a plain string.
	 */
	@DatabaseField
	String status;
	
	/** Date of the task. */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date date;
	
	/** Start time of the task. */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date startTime;
	
	/** End time of the task. */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date endTime;
	
	/** Comment of the task. */
	@DatabaseField	
	String comment;
	
	/** Confirmation time of the task. */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
    Date confirmationTime;
	
	/** Confirmation time on the user device */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
	Date userConfirmationTime;
	
	/** Date of the acceptance for the task on the user device. */
	@DatabaseField(dataType=DataType.DATE_STRING,format="yyyy-MM-dd HH:mm:ss")
	Date userAcceptanceTime;
	
	/** Flag if task has been reviewed by the user*/
	@DatabaseField
	Boolean userReviewed = false;
	
	/** Country */
	@DatabaseField	
	String country;
	
	/** City */
	@DatabaseField	
	String city;
	
	/** City in lowcase */
	@DatabaseField	
	String citySearch;
	
	/** Street in lowcase */
	@DatabaseField	
	String streetSearch;
	
	/** Company name in lowcase */
	@DatabaseField	
	String companyNameSearch;
	
	/** Postcode */
	@DatabaseField	
	String postCode;
	
	/** Street */
	@DatabaseField	
	String street;
	
	/** Number */
	@DatabaseField	
	String number;
	
	/** Address notes */
	@DatabaseField	
	String addressNote;
	
	/** Longitude */
	@DatabaseField	
	float lon;
	
	/** Latitude */
	@DatabaseField	
	float lat;
	
	/** Company name */
	@DatabaseField	
	String companyName;
	
	/** TaskEvents */
	@ForeignCollectionField(eager = true, foreignFieldName="task")
	Collection<TaskEvent> taskEvents;
	
	/**
	 * Not eager, unlike taskEvents. The collection is lazy and queries the database each time it
	 * is iterated.
	 */
	@ForeignCollectionField(foreignFieldName="task")
	ForeignCollection<TaskPicture> taskPictures;
	
	/** Number of the cmr-pictures */
	@DatabaseField
	int cmrPicturesCount;
	
	/**
	 * Plain int column, not a foreign reference. It is 0 until set.
	 */
	@DatabaseField
	int idConfirmationTask;
	
	/** Confirmation comments */
	@DatabaseField
	String confirmationNotes;
	
	/**
	 * Boxed so the column can hold null. getIsSynch reads null as true.
	 */
	@DatabaseField
	Boolean isSynch;
	
	/**
	 * Gets the id of the task.
	 * @return 
	 */
	public int getIdTask() {
		return idTask;
	}

	/**
	 * Sets the id of the task.
	 * @param idTask
	 */
	public void setIdTask(int idTask) {
		// The id is not generated by the database (id=true, generatedId=false). It must be set,
		// and be unique, before the row is created.
		this.idTask = idTask;
	}

	/**
	 * Get the order of the task.
	 * @return
	 */
	
	public Order getOrder()
	{
		// Filled through foreignAutoRefresh when the task is read. It is null when the idOrder
		// column is null.
		return order;
	}
	
	public String getTaskType() {
		return taskType;
	}

	/**
	 * Set type of the task.
	 */
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	/**
	 * Get the status of the task.
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Set the status of the task.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Get the date of the task.
	 * @return
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Set the date of the task.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Get the start time of the task.
	 * @return
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * Set the start time of the task.
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	/**
	 * Get the end time of the task.
	 * @return
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * Set the end time of the task.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Get the comment of the task.
	 * @return
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * Set the comment of the task.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Get the confirmation time of the task.
	 * @return
	 */
	public Date getConfirmationTime() {
		return confirmationTime;
	}

	/**
	 * Set the confirmation time of the task.
	 */
	public void setConfirmationTime(Date confirmationTime) {
		this.confirmationTime = confirmationTime;
	}

	/**
	 * Get the confirmation time on the user device.
	 * @return
	 */
	public Date getUserConfirmationTime() {
		return userConfirmationTime;
	}

	/**
	 * Sets the confirmation time on the user device.
	 */
	public void setUserConfirmationTime(Date userConfirmationTime) {
		this.userConfirmationTime = userConfirmationTime;
	}
	
	/**
	 * Get the country name.
	 * @return
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Set the country name.
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Get the city name.
	 * @return
	 */
	public String getCity() {
		return city;
	}

	/**
	 * Set the city name.
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Stored as given. Any lowercasing for search has to be done by the caller, as with
	 * setStreetSearch and setCompanyNameSearch.
	 */
	public void setCitySearch(String city)
	{
		citySearch = city;
	}
	
	public String getCitySearch()
	{
		return citySearch;
	}
	
	public void setStreetSearch(String street)
	{
		streetSearch = street;
	}
	
	public String getStreetSearch()
	{
		return streetSearch;
	}
	
	public void setCompanyNameSearch(String companyName)
	{
		companyNameSearch = companyName;
	}
	
	public String getCompanyNameSearch()
	{
		return companyNameSearch;
	}
	
	/**
	 * Get the postcode of the address.
	 * @return
	 */
	public String getPostCode() {
		return postCode;
	}

	/**
	 * Set the postcode of the address.
	 */
	public void setPostCode(String postCode) {
		this.postCode = postCode;
	}

	/**
	 * Get the street of the address.
	 * @return
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * Set the street of the address.
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * Get the number of the address.
	 * @return
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * Set the number of the address.
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Get the longitude of the address.
	 * @return
	 */
	public float getLon() {
		return lon;
	}

	/**
	 * Set longitude of the address.
	 */
	public void setLon(float lon) {
		this.lon = lon;
	}

	/**
	 * Get the latitude of the address.
	 * @return
	 */
	public float getLat() {
		return lat;
	}

	/**
	 * Set the latitude of the address.
	 */
	public void setLat(float lat) {
		this.lat = lat;
	}

	/**
	 * Get task events.
	 * @return
	 */
	public Collection<TaskEvent> getTaskEvents() {
		return taskEvents;
	}

	/**
	 * Set task events.
	 */
	public void setTaskEvents(Collection<TaskEvent> taskEvents) {
		this.taskEvents = taskEvents;
	}
	
	/**
	 * Get the task pictures.
	 * @return
	 */
	public ForeignCollection<TaskPicture> getTaskPictures() {
		return taskPictures;
	}

	/**
	 * Set task pictures.
	 */
	public void setTaskPictures(ForeignCollection<TaskPicture> taskPictures) {
		this.taskPictures = taskPictures;
	}
	
	public void setOrder(Order order)
	{
		this.order = order;
	}
	
	public String getConfirmationNotes()
	{
		return confirmationNotes;
	}
	
	public void setConfirmationNotes(String notes)
	{
		this.confirmationNotes = notes;
	}
	
	/**
	 * A null flag is taken as synchronised and written back into the field, so a later update
	 * stores true.
	 */
	public Boolean getIsSynch() {
		if(this.isSynch == null)
			this.isSynch = true;
		return this.isSynch;
	}
	
	public void setIsSynch(Boolean b)
	{
		this.isSynch = b;
	}
	

	/** Returns company name. */
	public String getCompanyName() {
		return companyName;
	}

	/** Sets company name */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/** Returns full address of task */
	public String getAddress() {
		// Null parts are left out along with their separators. Country "AT", postCode "1010", city
		// "Wien", street "Ring" and number "1" give "AT, 1010 Wien, Ring 1". With only city set
		// the result is "Wien, ", and with all parts null it is "".
		String address = "";
		String country = (getCountry()==null)? "" : getCountry()+", ";
		String postcode = (getPostCode()==null)? "" : getPostCode()+" ";
		String city = (getCity()==null)? "" : getCity()+", ";
		String street = (getStreet()==null)? "" : getStreet()+" ";
		String number = (getNumber()==null)? "" : getNumber();
		
		
		address = country+postcode+city+street+number;
		return address;
	}
	
	public Date getUserAcceptanceTime() {
		return userAcceptanceTime;
	}

	public void setUserAcceptanceTime(Date userAcceptanceTime) {
		this.userAcceptanceTime = userAcceptanceTime;
	}

	/**
	 * A null flag is taken as not reviewed and written back into the field, so a later update
	 * stores false.
	 */
	public Boolean isUserReviewed() {		
		if(userReviewed == null)
		{
			userReviewed = false;
		}
			
		return userReviewed;		
	}

	public void setUserReviewed(Boolean userReviewed) {
		this.userReviewed = userReviewed;
	}
	
	public int getIdConfirmationTask() {
		return idConfirmationTask;
	}

	public void setIdConfirmationTask(int idConfirmationTask) {
		this.idConfirmationTask = idConfirmationTask;
	}

	/**
	 * Always false on a task just read from the database, because the field has no column.
	 */
	public boolean isWaitingForSync() {
		return waitingForSync;
	}

	public void setWaitingForSync(boolean waitingForSync) {
		this.waitingForSync = waitingForSync;
	}

	public int getCMRPicturesCount() {
		return cmrPicturesCount;
	}

	public void setCMRPicturesCount(int cmrPicturesCount) {
		this.cmrPicturesCount = cmrPicturesCount;
	}	

	/* Address note*/
	public String getAddressNote() {
		return addressNote;
	}

	public void setAddressNote(String address_note) {
		this.addressNote = address_note;
	}

	/**
	 * Returns the first matching event in collection order, not the latest; getLastTaskEventOfType
	 * returns the latest. A null type or no events gives null.
	 */
	public TaskEvent getEventByType(String type){
		if(type == null){
			return null;
		}
		TaskEvent event = null;		
		if (taskEvents!=null && type != null){
			for (TaskEvent taskEvent : taskEvents){
				if (type.contains(taskEvent.getEventType())){
					event = taskEvent;
					break;
				}
			}
		}
		
		return event;
	}
	
	/**
	 * Picks the event with the latest getUserEventTime. On equal times the earlier one in
	 * collection order is kept, because the comparison is strict. Returns null when taskEvents is
	 * null or empty.
	 */
	public TaskEvent getLastTaskEvent(){
		TaskEvent taskEvent = null;
		if (taskEvents!=null){
			Date lastEventTime = null; 						
			for (TaskEvent te : taskEvents){
				Date eventTime = te.getUserEventTime();
				if (taskEvent == null || lastEventTime.getTime()<eventTime.getTime()){
					taskEvent = te;
					lastEventTime = taskEvent.getUserEventTime();
				}				
			}
		}
		
		return taskEvent;
	}
	
	/**
	 * Like getLastTaskEvent, but only counts events whose type is contained in the given string.
	 */
	public TaskEvent getLastTaskEventOfType(String type){
		TaskEvent taskEvent = null;
		if (taskEvents == null){
			return null;
		}
		for (TaskEvent te:taskEvents){
			if (type.contains(te.getEventType())){
				if(taskEvent == null || taskEvent.getUserEventTime().getTime() < te.getUserEventTime().getTime()){
					taskEvent = te;
				}
			}
		}
		return taskEvent;
	}
	
	/**
	 * Two rules apply. Without a start and end time, the task expires only once the current
	 * calendar day is past the task date, so it stays valid through that whole day. Otherwise it
	 * expires only if an end time exists and now is after the task date combined with the end
	 * time's clock time. A start time alone never expires it.
	 */
	public boolean isExpired() {		
        Calendar nowTime = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // Start from midnight of the task date. Without a date, endDate stays at the current
        // moment, so an end time is then applied to today.
        if(getDate()!=null)
        {
            endDate.setTime(getDate());
            endDate.set(Calendar.HOUR_OF_DAY, 0);
            endDate.set(Calendar.MINUTE,0);
            endDate.set(Calendar.SECOND, 0);
        }

        // Only the clock part of endTime is used, read in the default time zone, and its own date
        // is ignored. A date on the 10th with endTime 17:30:00 gives the 10th at 17:30:00.
        if(getEndTime() !=null)
        {
            endDate.set(Calendar.HOUR_OF_DAY, getEndTime().getHours());
            endDate.set(Calendar.MINUTE,getEndTime().getMinutes());
            endDate.set(Calendar.SECOND, getEndTime().getSeconds());
        }

        boolean isExpired = false;
        //Есть ли дата начала и конца
        if(getStartTime() == null && getEndTime() == null)
        {
            // Comparing the year first covers the turn of the year, where the day of year alone
            // would restart at 1.
            if(getDate()!=null)
            {
                //Проверка на дату
                if((nowTime.get(Calendar.YEAR) < endDate.get(Calendar.YEAR))
                        || (nowTime.get(Calendar.YEAR) == endDate.get(Calendar.YEAR) && nowTime.get(Calendar.DAY_OF_YEAR) <= endDate.get(Calendar.DAY_OF_YEAR)))
                {
                    isExpired = false;
                }
                else
                {
                    isExpired = true;
                }
            }
            else
            {
                isExpired = false;
            }
        }
        else
        {
            if(getEndTime() == null)
            {
                isExpired = false;
            }
            else if(nowTime.getTime().getTime() <= endDate.getTime().getTime())
            {
                isExpired = false;
            }
            else
            {
                isExpired = true;
            }
        }

		return isExpired;
	}
}
