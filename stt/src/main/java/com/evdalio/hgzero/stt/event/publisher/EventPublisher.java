/*
 * Serializes events to JSON and sends them to Azure Event Hubs on a background thread, or only
 * logs them when no connection string is configured. The producer client is built once in the
 * constructor and shared by every call. Callers get a future that completes after the attempt.
 * Serialization or send failures are logged inside the task and do not fail the future, so callers
 * cannot detect a lost event from it.
 */
package com.evdalio.hgzero.stt.event.publisher;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventDataBatch;
import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubProducerClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.CompletableFuture;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * STT 이벤트 발행: eventhub.connection-string 이 있으면 Event Hub 로, 없으면 로그만 남긴다
 */
@Slf4j
@Component
public class EventPublisher {

    private final ObjectMapper objectMapper;
    private final EventHubProducerClient producer;

    public EventPublisher(ObjectMapper objectMapper,
                          @Value("${eventhub.connection-string:}") String connectionString,
                          @Value("${eventhub.name:hgzero-events}") String eventHubName) {
        this.objectMapper = objectMapper;
        // The placeholder default is an empty string, so an unset eventhub.connection-string
        // leaves producer null; publishAsync reads that as logging-only mode.
        this.producer = connectionString.isBlank() ? null
                : new EventHubClientBuilder().connectionString(connectionString, eventHubName).buildProducerClient();
    }

    /**
     * 이벤트를 비동기로 발행 (속성 topic, type = 이벤트의 eventType)
     */
    public CompletableFuture<Void> publishAsync(String topic, Object event) {
        // runAsync without an executor runs the task on the common ForkJoinPool, so the calling
        // request thread does not wait for the send.
        return CompletableFuture.runAsync(() -> {
            try {
                String json = objectMapper.writeValueAsString(event);
                if (producer == null) {
                    log.info("이벤트 (Event Hub 미설정) - topic: {}, event: {}", topic, json);
                    return;
                }
                EventData eventData = new EventData(json);
                // Both properties travel beside the JSON body. type is read back from the
                // serialized JSON, so an event with no eventType field gets an empty string,
                // because path() yields a missing node whose text is empty.
                eventData.getProperties().put("topic", topic);
                eventData.getProperties().put("type", objectMapper.readTree(json).path("eventType").asText());
                EventDataBatch batch = producer.createBatch();
                batch.tryAdd(eventData);
                producer.send(batch);
            } catch (Exception e) {
                log.error("이벤트 발행 실패 - topic: {}", topic, e);
            }
        });
    }
}
