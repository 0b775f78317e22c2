package com.azure.messaging.eventhubs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Azure SDK's EventDataBatch: events to send together, up to the hub's message
 * size (1 MB).
 */
public final class EventDataBatch {

    static final int MAX_SIZE_IN_BYTES = 1024 * 1024;

    private final String partitionKey;
    private final List<EventData> events = new ArrayList<>();
    private int sizeInBytes;

    EventDataBatch(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public boolean tryAdd(EventData eventData) {
        if (sizeInBytes + eventData.size() > MAX_SIZE_IN_BYTES) {
            return false;
        }
        events.add(eventData);
        sizeInBytes += eventData.size();
        return true;
    }

    String getPartitionKey() {
        return partitionKey;
    }

    List<EventData> getEvents() {
        return events;
    }
}
