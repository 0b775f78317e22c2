/*
 * Holds the four names that locate a partition; BlobCheckpointStore builds its checkpoint file
 * path from the first three.
 */
package com.azure.messaging.eventhubs.models;

/**
 * Stand-in for the Azure SDK's PartitionContext. The stand-in hub has one partition, "0".
 */
public class PartitionContext {

    private final String fullyQualifiedNamespace;
    private final String eventHubName;
    private final String consumerGroup;
    private final String partitionId;

    public PartitionContext(String fullyQualifiedNamespace, String eventHubName, String consumerGroup,
                            String partitionId) {
        this.fullyQualifiedNamespace = fullyQualifiedNamespace;
        this.eventHubName = eventHubName;
        this.consumerGroup = consumerGroup;
        this.partitionId = partitionId;
    }

    public String getFullyQualifiedNamespace() {
        return fullyQualifiedNamespace;
    }

    public String getEventHubName() {
        return eventHubName;
    }

    public String getConsumerGroup() {
        return consumerGroup;
    }

    public String getPartitionId() {
        return partitionId;
    }
}
