/*
 * Plain mutable record of one event's id, name, description and time span. The text fields start
 * as "" and the numbers as 0, so an Event that was never filled still returns non-null values. The
 * only fields that can become null are those given null through a setter. Nothing here checks that
 * start comes before end.
 */
package ers.clock_pro.schedule_objects;

/**
 * Data holder for one event. Start and end are epoch seconds.
 */
public class Event {
    private long eventId = 0;
    private String eventName = "";
    private String eventDescription = "";
    private long eventStart = 0;
    private long eventEnd = 0;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public long getEventStart() {
        return eventStart;
    }

    public void setEventStart(long eventStart) {
        this.eventStart = eventStart;
    }

    public long getEventEnd() {
        return eventEnd;
    }

    public void setEventEnd(long eventEnd) {
        this.eventEnd = eventEnd;
    }
}
