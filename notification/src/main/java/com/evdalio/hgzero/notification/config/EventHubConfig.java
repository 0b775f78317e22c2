/*
 * Builds the Event Hub consumer as a processor client that reads one hub under one consumer group.
 * Each received event is passed to a Consumer<EventContext> bean taken from the application
 * context. Progress is recorded in the Blob container client from BlobStorageConfig, and errors
 * the processor reports are only logged. The bean is only built here and not started, so no events
 * are received until start is called on it.
 */
package com.evdalio.hgzero.notification.config;

import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore;
import com.azure.messaging.eventhubs.models.EventContext;
import com.azure.storage.blob.BlobContainerAsyncClient;

import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * EventHub Consumer 설정
 * - EventProcessorClient로 이벤트 처리
 * - BlobCheckpointStore로 체크포인트 저장
 */
@Slf4j
@Configuration
public class EventHubConfig {

    /**
     * These three required properties pick the hub and consumer group. Instances sharing a
     * consumer group split the partitions and share checkpoints.
     */
    @Value("${azure.eventhub.connection-string}")
    private String eventHubConnectionString;

    @Value("${azure.eventhub.name}")
    private String eventHubName;

    @Value("${azure.eventhub.consumer-group}")
    private String consumerGroup;

    /**
     * EventProcessorClient Bean 생성
     * Blob Storage 기반 체크포인트 저장소와 함께 Event Hub 메시지 수신을 처리
     *
     * @param blobContainerAsyncClient 체크포인트 저장용 Blob 컨테이너 클라이언트
     * @param eventHandler 이벤트 처리 핸들러
     * @return EventProcessorClient 인스턴스
     */
    @Bean
    public EventProcessorClient eventProcessorClient(
            BlobContainerAsyncClient blobContainerAsyncClient,
            Consumer<EventContext> eventHandler) {
        
        log.info("EventProcessorClient 생성 중 - EventHub: {}, ConsumerGroup: {}", 
                eventHubName, consumerGroup);
        
        // BlobCheckpointStore 생성
        BlobCheckpointStore blobCheckpointStore = new BlobCheckpointStore(blobContainerAsyncClient);
        
        // EventProcessorClient 빌드
        EventProcessorClient eventProcessorClient = new EventProcessorClientBuilder()
                .connectionString(eventHubConnectionString, eventHubName)
                .consumerGroup(consumerGroup)
                .checkpointStore(blobCheckpointStore)
                .processEvent(eventHandler)
                .processError(errorContext -> {
                    // The throwable is passed after the two values that fill the placeholders, so
                    // SLF4J logs it with its stack trace instead of formatting it into the
                    // message.
                    log.error("이벤트 처리 오류 발생 - PartitionId: {}, ErrorType: {}", 
                            errorContext.getPartitionContext().getPartitionId(),
                            errorContext.getThrowable().getClass().getSimpleName(),
                            errorContext.getThrowable());
                })
                .buildEventProcessorClient();
        
        // The log line only marks that the client was built; nothing has connected to the hub yet.
        log.info("EventProcessorClient 생성 완료");
        
        return eventProcessorClient;
    }
}
