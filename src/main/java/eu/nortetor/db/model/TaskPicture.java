package eu.nortetor.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is representing entries of the table TaskPicture.
 * 
 */
@DatabaseTable(tableName = TaskPicture.dbTableName)
public class TaskPicture {

	public static final String dbTableName = "TaskPictures";
	
	/** Constant field names */
	
	/** Constant field name for field idTaskPicture. */
	public static final String columnIdTaskPicture = "idTaskPicture";
	
	/** Constant field name for field idTask. */
	public static final String columnIdTask = "idTask";
	
	/** Constant field name for field idPicture.*/
	public static final String columnIdPicture = "idPicture";
	
	/** Id of the image.*/
	@DatabaseField(canBeNull = false, generatedId=true)
	private int idTaskPicture;
	
	/** Reference to the task object.*/
	@DatabaseField(columnName=TaskPicture.columnIdTask, foreign=true)
	private Task task;
	
	/** Reference to the image object.*/
	@DatabaseField(columnName=TaskPicture.columnIdPicture, foreign=true, foreignAutoRefresh=true)
	private Picture picture;
	
	public int getIdTaskPicture() {
		return idTaskPicture;
	}

	public void setIdTaskPicture(int idTaskPicture) {
		this.idTaskPicture = idTaskPicture;
	}

	/**
	 * This field has no foreignAutoRefresh, so after a read only the task's id is filled. Refresh
	 * the task through its DAO before using its other fields.
	 */
	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	/**
	 * Unlike task, this is auto refreshed, so its fields are loaded on read.
	 */
	public Picture getPicture() {
		return picture;
	}

	public void setPicture(Picture picture) {
		this.picture = picture;
	}
}
