/*
 * A dictionary of task event types, built as a list of entries that each hold a number, a category
 * and a label. Use newInstance() to get the filled list, because the constructor returns an empty
 * one. newInstance adds eleven entries: eight problems, two reports and one confirmation. The
 * lookup methods scan the list in order and compare labels or categories with equals.
 * getProblemName in TransUtility turns the problem labels into display text.
 */
package eu.nortetor.library.dictionaries;

import eu.nortetor.library.model.TaskEventType;

import java.util.ArrayList;

public class TaskEventTypes extends ArrayList<TaskEventType> {
    public static final String TYPE_NONE = "none";
    public static final String TYPE_REPORT = "report";
    public static final String TYPE_PROBLEM = "problem";
    public static final String TYPE_CONFIRMATION = "confirmation";

    public TaskEventTypes() {
        super();
    }

    public static TaskEventTypes newInstance(){
        TaskEventTypes dictionary = new TaskEventTypes();
        dictionary.configureDictionary();

        return dictionary;
    }

    private void configureDictionary() {
        add(new TaskEventType(1, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatPoliceControl"));
        add(new TaskEventType(2, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatBorderJam"));
        add(new TaskEventType(3, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatRouteJam"));
        add(new TaskEventType(4, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatCarDamage"));
        add(new TaskEventType(5, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatCargoLoading"));
        add(new TaskEventType(6, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatCargoUnloading"));
        add(new TaskEventType(7, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatAccident"));
        add(new TaskEventType(8, TaskEventTypes.TYPE_PROBLEM, "LbGeoStatOther"));
        add(new TaskEventType(9, TaskEventTypes.TYPE_REPORT, "LbGeoStatTaskAcceptance"));
        add(new TaskEventType(10, TaskEventTypes.TYPE_REPORT, "LbGeoStatReportEntry"));
        add(new TaskEventType(11, TaskEventTypes.TYPE_CONFIRMATION, "LbGeoStatTaskConfirmation"));
    }

    /**
     * Returns the first entry whose label equals typeLabel exactly (case-sensitive), or null for a
     * null or unknown label.
     */
    public TaskEventType getTaskEventTypeByLabel(String typeLabel){
        TaskEventTypes entryTypes = new TaskEventTypes();

        if (typeLabel != null){
            for (TaskEventType record : this){
                if (record.name.equals(typeLabel)){
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * Entries of the given type; without a type the whole dictionary is returned
     */
    public TaskEventTypes getByType(String type){
        TaskEventTypes selected = new TaskEventTypes();
        if (type != null){
            for(TaskEventType taskEventType : this){
                if (taskEventType.type.equals(type)){
                    selected.add(taskEventType);
                }
            }
        } else {
            return this;
        }

        return selected;
    }

    /**
     * Gives the category of the entry with this label, e.g. "LbGeoStatAccident" yields "problem";
     * null or unknown names yield TYPE_NONE instead of null.
     */
    public String getTypeByName(String name ){
        if (name != null){
            for(TaskEventType taskEventType : this){
                if (taskEventType.name.equals(name.toString())){
                    return taskEventType.type;
                }
            }
        }

        return TaskEventTypes.TYPE_NONE;
    }
}
