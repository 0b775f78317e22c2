/*
 * Holds the shared names for Event Hubs messaging: the values that identify each event type, the
 * topic names, and the two application property keys under which a message carries its type and
 * topic.
 */
package com.evdalio.hgzero.meeting.infra.event.constant;

/**
 * EventHub 상수
 */
public class EventHubConstants {

    // Event Types
    public static final String EVENT_TYPE_MEETING_STARTED = "MEETING_STARTED";
    public static final String EVENT_TYPE_MEETING_ENDED = "MEETING_ENDED";
    public static final String EVENT_TYPE_TODO_ASSIGNED = "TODO_ASSIGNED";
    public static final String EVENT_TYPE_TODO_COMPLETED = "TODO_COMPLETED";
    public static final String EVENT_TYPE_MINUTES_FINALIZED = "MINUTES_FINALIZED";
    public static final String EVENT_TYPE_NOTIFICATION_REQUEST = "NOTIFICATION_REQUEST";
    public static final String EVENT_TYPE_MINUTES_ANALYSIS_REQUEST = "MINUTES_ANALYSIS_REQUEST";

    // Topics
    public static final String TOPIC_MEETING = "meeting";
    public static final String TOPIC_TODO = "todo";
    public static final String TOPIC_MINUTES = "minutes";
    public static final String TOPIC_NOTIFICATION = "notification";
    public static final String TOPIC_AI_ANALYSIS = "ai-analysis";

    // Properties
    public static final String PROPERTY_TYPE = "type";
    /**
     * Event type and topic travel as application properties under these keys; the analysis
     * consumer reads its event type from the "type" key before it parses the body.
     */
    public static final String PROPERTY_TOPIC = "topic";

    /**
     * The private constructor keeps the class from being instantiated, so only its static fields
     * are used.
     */
    private EventHubConstants() {
        // Utility class
    }
}
