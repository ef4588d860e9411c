package eu.nortetor.library.model;

/**
 * One entry of the TaskEventTypes dictionary: an id, its group ("problem", "report",
 * "confirmation") and the event name sent to the server.
 */
public class TaskEventType {
    public int id;
    public String type;
    public String name;

    public TaskEventType(int id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }
}
