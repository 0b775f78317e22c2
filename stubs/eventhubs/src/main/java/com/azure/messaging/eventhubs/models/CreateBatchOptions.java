package com.azure.messaging.eventhubs.models;

/**
 * Stand-in for the Azure SDK's CreateBatchOptions: the partition key of a batch.
 */
public class CreateBatchOptions {

    private String partitionKey;

    public CreateBatchOptions setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
        return this;
    }

    public String getPartitionKey() {
        return partitionKey;
    }
}
