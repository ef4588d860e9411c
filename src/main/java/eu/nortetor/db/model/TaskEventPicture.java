package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is representing entries of the table TaskEventPicture
 *
 */
@DatabaseTable(tableName = TaskEventPicture.dbTableName)
public class TaskEventPicture {

	/** Name of the table. */
	public static final String dbTableName = "TaskEventPictures";
	
	/** Constant field names */
	
	/** Constant field name for field idTaskEventPicture. */
	public static final String columnIdTaskEventPicture = "idTaskEventPicture";
	
	/** Constant field name for field idTaskEvent. */
	public static final String columnIdTaskEvent = "idTaskEvent";
	
	/** Constant field name for field idPicture. */
	public static final String columnIdPicture = "idPicture";
	
	/** Id of the image. */
	@DatabaseField(canBeNull = false, generatedId=true)
	int idTaskEventPicture;
	
	/** Reference to the task-event object. */
	@DatabaseField(canBeNull = false, columnName=TaskEventPicture.columnIdTaskEvent, foreign=true, foreignAutoRefresh=true)
	TaskEvent taskEvent;
	
	/** Reference to the image object. */
	@DatabaseField(columnName=TaskEventPicture.columnIdPicture, foreign=true, foreignAutoRefresh=true)
	Picture picture;
	
	/**
	 * Gets id of the image.
	 * @return
	 */
	public int getIdTaskEventPicture() {
		return idTaskEventPicture;
	}

	/**
	 * Sets the id of the image.
	 */
	public void setIdTaskEventPicture(int idTaskEventPicture) {
		// Generated on create, so leave it 0 for new rows.
		this.idTaskEventPicture = idTaskEventPicture;
	}

	/**
	 * Gets reference to the task-event object.
	 * @return
	 */
	public TaskEvent getTaskEvent() {
		return taskEvent;
	}

	/**
	 * Sets the reference to the task-event object.
	 */
	public void setTaskEvent(TaskEvent taskEvent) {
		// Must be non-null and already saved, so that its generated id can fill the non-null
		// idTaskEvent column.
		this.taskEvent = taskEvent;
	}

	/**
	 * Gets reference to the image object.
	 * @return
	 */
	public Picture getPicture() {
		// May be null, as the column allows it. When present, auto refresh loads its fields on
		// read.
		return picture;
	}

	/**
	 * Sets the reference to the image object.
	 */
	public void setPicture(Picture picture) {
		this.picture = picture;
	}
}
