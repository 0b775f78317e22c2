package com.azure.messaging.eventhubs;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Azure SDK's EventData: a body, application properties and, once received, the
 * sequence number the hub gave it.
 */
public class EventData {

    private final byte[] body;
    private final Map<String, Object> properties = new HashMap<>();
    private Long sequenceNumber;

    public EventData(String body) {
        this.body = body.getBytes(StandardCharsets.UTF_8);
    }

    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    int size() {
        return body.length;
    }

    void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
}
