/*
 * Unlike the SDK, the connection string is never parsed for credentials or checked for form; its
 * Endpoint only names a local folder, and building opens no connection.
 */
package com.azure.messaging.eventhubs;

import com.azure.messaging.eventhubs.models.ErrorContext;
import com.azure.messaging.eventhubs.models.EventContext;

import java.util.Objects;
import java.util.function.Consumer;

/**
 * Stand-in for the Azure SDK's EventProcessorClientBuilder. As in the SDK, a checkpoint store and
 * both handlers are required.
 */
public class EventProcessorClientBuilder {

    private String connectionString;
    private String eventHubName;
    private String consumerGroup;
    private CheckpointStore checkpointStore;
    private Consumer<EventContext> processEvent;
    private Consumer<ErrorContext> processError;

    public EventProcessorClientBuilder connectionString(String connectionString, String eventHubName) {
        this.connectionString = connectionString;
        this.eventHubName = eventHubName;
        return this;
    }

    public EventProcessorClientBuilder consumerGroup(String consumerGroup) {
        this.consumerGroup = consumerGroup;
        return this;
    }

    public EventProcessorClientBuilder checkpointStore(CheckpointStore checkpointStore) {
        this.checkpointStore = checkpointStore;
        return this;
    }

    public EventProcessorClientBuilder processEvent(Consumer<EventContext> processEvent) {
        this.processEvent = processEvent;
        return this;
    }

    public EventProcessorClientBuilder processError(Consumer<ErrorContext> processError) {
        this.processError = processError;
        return this;
    }

    public EventProcessorClient buildEventProcessorClient() {
        Objects.requireNonNull(connectionString, "'connectionString' cannot be null.");
        Objects.requireNonNull(eventHubName, "'eventHubName' cannot be null.");
        Objects.requireNonNull(consumerGroup, "'consumerGroup' cannot be null.");
        Objects.requireNonNull(checkpointStore, "'checkpointStore' cannot be null.");
        Objects.requireNonNull(processEvent, "'processEvent' cannot be null.");
        Objects.requireNonNull(processError, "'processError' cannot be null.");
        return new EventProcessorClient(new EventHubFolder(connectionString, eventHubName), consumerGroup,
                checkpointStore, processEvent, processError);
    }
}
