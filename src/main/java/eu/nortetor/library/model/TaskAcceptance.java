/*
 * ORMLite table of tasks whose rows are built empty or from an existing Task by copying only its
 * identifiers.
 */
package eu.nortetor.library.model;

import com.j256.ormlite.table.DatabaseTable;

import eu.nortetor.db.model.Task;

@DatabaseTable(tableName = "TaskAcceptance")
public class TaskAcceptance extends Task {
    public static final String dbTableName = "TaskAcceptance";

    public TaskAcceptance() {
    }

    /**
     * Copies only the task id and confirmation id; every other Task field keeps its default.
     */
    public TaskAcceptance(Task task){
        setIdTask(task.getIdTask());
        setIdConfirmationTask(task.getIdConfirmationTask());
    }
}
