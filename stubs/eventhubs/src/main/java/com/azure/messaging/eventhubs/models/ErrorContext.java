package com.azure.messaging.eventhubs.models;

/**
 * Stand-in for the Azure SDK's ErrorContext: the failure of one partition's processing.
 */
public class ErrorContext {

    private final PartitionContext partitionContext;
    private final Throwable throwable;

    public ErrorContext(PartitionContext partitionContext, Throwable throwable) {
        this.partitionContext = partitionContext;
        this.throwable = throwable;
    }

    public PartitionContext getPartitionContext() {
        return partitionContext;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
