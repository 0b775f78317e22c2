package com.azure.messaging.eventhubs.models;

import com.azure.messaging.eventhubs.CheckpointStore;
import com.azure.messaging.eventhubs.EventData;

/**
 * Stand-in for the Azure SDK's EventContext: one received event; updateCheckpoint stores its
 * sequence number as the consumer group's position.
 */
public class EventContext {

    private final PartitionContext partitionContext;
    private final EventData eventData;
    private final CheckpointStore checkpointStore;

    public EventContext(PartitionContext partitionContext, EventData eventData, CheckpointStore checkpointStore) {
        this.partitionContext = partitionContext;
        this.eventData = eventData;
        this.checkpointStore = checkpointStore;
    }

    public PartitionContext getPartitionContext() {
        return partitionContext;
    }

    public EventData getEventData() {
        return eventData;
    }

    public void updateCheckpoint() {
        checkpointStore.updateCheckpoint(partitionContext, eventData.getSequenceNumber());
    }
}
