package com.azure.messaging.eventhubs;

import com.azure.messaging.eventhubs.models.CreateBatchOptions;

/**
 * Stand-in for the Azure SDK's EventHubProducerClient: send appends each event of a batch to the
 * hub's folder, where every consumer group of the hub reads it.
 */
public class EventHubProducerClient implements AutoCloseable {

    private final EventHubFolder hub;

    EventHubProducerClient(EventHubFolder hub) {
        this.hub = hub;
    }

    public EventDataBatch createBatch() {
        return new EventDataBatch(null);
    }

    public EventDataBatch createBatch(CreateBatchOptions options) {
        return new EventDataBatch(options.getPartitionKey());
    }

    public void send(EventDataBatch batch) {
        for (EventData event : batch.getEvents()) {
            hub.append(event, batch.getPartitionKey());
        }
    }

    @Override
    public void close() {
    }
}
