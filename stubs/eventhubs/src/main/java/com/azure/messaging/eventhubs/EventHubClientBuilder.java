/*
 * Builds a producer writing to a local folder, not a remote hub.
 */
package com.azure.messaging.eventhubs;

/**
 * Stand-in for the Azure SDK's EventHubClientBuilder: builds a producer on the hub's folder.
 */
public class EventHubClientBuilder {

    private String connectionString;
    private String eventHubName;

    public EventHubClientBuilder connectionString(String connectionString, String eventHubName) {
        this.connectionString = connectionString;
        this.eventHubName = eventHubName;
        return this;
    }

    public EventHubProducerClient buildProducerClient() {
        if (connectionString == null || eventHubName == null) {
            throw new NullPointerException("'connectionString' and 'eventHubName' are required");
        }
        return new EventHubProducerClient(new EventHubFolder(connectionString, eventHubName));
    }
}
