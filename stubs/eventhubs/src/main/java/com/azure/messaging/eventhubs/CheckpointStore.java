package com.azure.messaging.eventhubs;

import com.azure.messaging.eventhubs.models.PartitionContext;

/**
 * Stand-in for the Azure SDK's CheckpointStore: where a consumer group's position is kept.
 */
public interface CheckpointStore {

    /** The sequence number last checkpointed by the partition's consumer group, or null. */
    Long readCheckpoint(PartitionContext partitionContext);

    void updateCheckpoint(PartitionContext partitionContext, long sequenceNumber);
}
