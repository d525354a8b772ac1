/*
 * Holds one event's columns as strings, each starting as the empty string, so a new instance shows
 * blanks rather than null. One static instance carries the selected event to the description
 * screen. getOurInstance creates an empty Event on first use. setOurInstance replaces the
 * instance; if it is given null, the next getOurInstance builds a fresh empty Event.
 */
package com.quaratix.jdf.beans;

/**
 * A JDF event (EVENT table). The singleton is the event shown on the event-description screen.
 */
public class Event {

    /**
     * Shared by every caller, and null until getOurInstance or setOurInstance assigns it.
     */
    private static Event ourInstance;

    /**
     * Every field defaults to an empty string, so setText or concatenation on an unfilled instance
     * shows a blank instead of the word null.
     */
    private String id = "";
    private String name = "";
    private String description = "";
    private String date = "";
    private String startTime = "";
    private String endTime = "";
    private String venue = "";
    private String image = "";
    private String type = "";
    private String eventPaid = "";
    /**
     * Kept as text like the other fields; nothing here parses it as a number, so its format is
     * whatever the setter received.
     */
    private String fees = "";

    /**
     * Never null: the instance is created on first use.
     */
    public static Event getOurInstance() {
        if (ourInstance == null) {
            ourInstance = new Event();
        }
        return ourInstance;
    }

    public static void setOurInstance(Event ourInstance) {
        Event.ourInstance = ourInstance;
    }

    public Event() {
    }

    // EVENT_ID
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    // EVENT_TITLE
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // EVENT_DESCRIPTION
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    // EVENT_DATE
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    // EVENT_START_TIME
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    // EVENT_END_TIME
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    // EVENT_VENUE
    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    // EVENT_IMAGE, the full URL (IMAGE_PATH + file)
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    // EVENT_TYPE
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    // EVENT_PAID: "0" free, "1" paid
    public String getEventPaid() {
        // Returned exactly as stored; this class never checks the flag, so values other than the
        // two listed pass through unchanged.
        return eventPaid;
    }

    public void setEventPaid(String eventPaid) {
        this.eventPaid = eventPaid;
    }

    // EVENT_FEES
    public String getFees() {
        return fees;
    }

    public void setFees(String fees) {
        this.fees = fees;
    }
}
