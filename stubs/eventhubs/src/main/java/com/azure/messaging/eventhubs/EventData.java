package com.azure.messaging.eventhubs;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Azure SDK's EventData: a body, application properties and, once sent, the
 * system properties the hub gives it.
 */
public class EventData {

    private final byte[] body;
    private final Map<String, Object> properties = new HashMap<>();
    private Long sequenceNumber;
    private String partitionKey;
    private Instant enqueuedTime;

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

    public String getPartitionKey() {
        return partitionKey;
    }

    public Instant getEnqueuedTime() {
        return enqueuedTime;
    }

    int size() {
        return body.length;
    }

    void setSystemProperties(long sequenceNumber, String partitionKey, Instant enqueuedTime) {
        this.sequenceNumber = sequenceNumber;
        this.partitionKey = partitionKey;
        this.enqueuedTime = enqueuedTime;
    }
}
