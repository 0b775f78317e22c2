/*
 * Unlike the SDK's processor, this one reads a single partition, "0", by polling the hub's folder
 * every 100 milliseconds. It has no partition ownership or load balancing, so several processors
 * of the same consumer group each read every event instead of sharing partitions.
 */
package com.azure.messaging.eventhubs;

import com.azure.messaging.eventhubs.models.ErrorContext;
import com.azure.messaging.eventhubs.models.EventContext;
import com.azure.messaging.eventhubs.models.PartitionContext;

import java.util.function.Consumer;

/**
 * Stand-in for the Azure SDK's EventProcessorClient: on its own thread, reads the hub's new events
 * for its consumer group and hands each to processEvent. It starts after the group's checkpoint or,
 * with none, at the end of the hub (the SDK's default, latest). Failures go to processError.
 */
public class EventProcessorClient {

    private static final long POLL_MILLIS = 100;

    private final EventHubFolder hub;
    private final CheckpointStore checkpointStore;
    private final Consumer<EventContext> processEvent;
    private final Consumer<ErrorContext> processError;
    private final PartitionContext partition;
    private volatile Thread worker;

    EventProcessorClient(EventHubFolder hub, String consumerGroup, CheckpointStore checkpointStore,
                         Consumer<EventContext> processEvent, Consumer<ErrorContext> processError) {
        this.hub = hub;
        this.checkpointStore = checkpointStore;
        this.processEvent = processEvent;
        this.processError = processError;
        this.partition = new PartitionContext(hub.getNamespace(), hub.getHubName(), consumerGroup, "0");
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        Long checkpoint = checkpointStore.readCheckpoint(partition);
        long position = checkpoint != null ? checkpoint + 1 : hub.nextSequenceNumber();
        worker = new Thread(() -> run(position), "eventhub-" + hub.getHubName() + "-" + partition.getConsumerGroup());
        worker.setDaemon(true);
        worker.start();
    }

    public synchronized void stop() {
        Thread running = worker;
        worker = null;
        if (running != null) {
            running.interrupt();
            try {
                running.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void run(long position) {
        while (worker == Thread.currentThread()) {
            try {
                EventData event = hub.read(position);
                if (event == null) {
                    Thread.sleep(POLL_MILLIS);
                    continue;
                }
                position++;
                processEvent.accept(new EventContext(partition, event, checkpointStore));
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                processError.accept(new ErrorContext(partition, e));
            }
        }
    }
}
