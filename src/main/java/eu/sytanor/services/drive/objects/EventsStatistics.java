package eu.sytanor.services.drive.objects;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of PUT /drive/mobileevents: the recorded StatsEvents rows.
 */
public class EventsStatistics {
    private final List<Event> events;

    public EventsStatistics(List<Event> events) {
        this.events = events == null ? new ArrayList<Event>() : events;
    }

    public void addNewEvent(String applicationName, String applicationVersion, String eventDate,
                            String eventGroup, String eventName, String userTransId) {
        events.add(new Event(applicationName, applicationVersion, eventDate, eventGroup, eventName, userTransId));
    }

    public static class Event {
        private final String applicationName;
        private final String applicationVersion;
        private final String eventDate;
        private final String eventGroup;
        private final String eventName;
        private final String userTransId;

        Event(String applicationName, String applicationVersion, String eventDate,
              String eventGroup, String eventName, String userTransId) {
            this.applicationName = applicationName;
            this.applicationVersion = applicationVersion;
            this.eventDate = eventDate;
            this.eventGroup = eventGroup;
            this.eventName = eventName;
            this.userTransId = userTransId;
        }
    }
}
