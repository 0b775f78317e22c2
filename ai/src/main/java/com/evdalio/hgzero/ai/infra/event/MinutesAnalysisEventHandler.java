/*
 * Answers minutes analysis requests read from an Event Hub with completed events on the same hub,
 * and exists only when eventhub.enabled is true. start() builds the producer and a processor that
 * checkpoints to a blob container, and stop() closes both. Each event passes through handle():
 * type filter, parse, analyze() into a success or failure event, publish() keyed by minutes id,
 * then checkpoint. Parse and publish errors are logged and not rethrown.
 */
package com.evdalio.hgzero.ai.infra.event;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventDataBatch;
import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubProducerClient;
import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore;
import com.azure.messaging.eventhubs.models.CreateBatchOptions;
import com.azure.messaging.eventhubs.models.EventContext;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.evdalio.hgzero.ai.biz.service.MinutesAnalysisService;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.common.event.MinutesAnalysisCompletedEvent;
import com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 회의록 분석 요청 이벤트 (MINUTES_ANALYSIS_REQUEST) 를 자체 소비자 그룹으로 받아 분석하고,
 * 같은 허브에 MINUTES_ANALYSIS_COMPLETED 를 발행한다
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "eventhub.enabled", havingValue = "true")
@RequiredArgsConstructor
public class MinutesAnalysisEventHandler {

    private final MinutesAnalysisService minutesAnalysisService;
    private final ObjectMapper objectMapper;

    /**
     * One connection string and one hub name serve both clients, so completions go to the hub the
     * requests are read from.
     */
    @Value("${eventhub.connection-string}")
    private String connectionString;

    @Value("${eventhub.name}")
    private String eventHubName;

    @Value("${eventhub.consumer-group}")
    private String consumerGroup;

    @Value("${azure.storage.connection-string}")
    private String storageConnectionString;

    @Value("${azure.storage.container-name:checkpoint}")
    private String containerName;

    private EventHubProducerClient producer;
    private EventProcessorClient processor;

    /**
     * The producer is built before processor.start(), because handle() may publish as soon as
     * events start arriving.
     */
    @PostConstruct
    public void start() {
        producer = new EventHubClientBuilder().connectionString(connectionString, eventHubName).buildProducerClient();
        // Each partition resumes from its checkpoint in the blob container; processing errors are
        // only logged with the partition id.
        processor = new EventProcessorClientBuilder()
                .connectionString(connectionString, eventHubName)
                .consumerGroup(consumerGroup)
                .checkpointStore(new BlobCheckpointStore(new BlobContainerClientBuilder()
                        .connectionString(storageConnectionString).containerName(containerName).buildAsyncClient()))
                .processEvent(this::handle)
                .processError(error -> log.error("분석 요청 이벤트 처리 오류 - partition: {}",
                        error.getPartitionContext().getPartitionId(), error.getThrowable()))
                .buildEventProcessorClient();
        processor.start();
        log.info("회의록 분석 요청 소비 시작 - eventHub: {}, consumerGroup: {}", eventHubName, consumerGroup);
    }

    /**
     * Stopping consumption first keeps handle() from publishing through a producer that is already
     * closed.
     */
    @PreDestroy
    public void stop() {
        processor.stop();
        producer.close();
    }

    void handle(EventContext context) {
        EventData eventData = context.getEventData();
        // Only MINUTES_ANALYSIS_REQUEST events are processed; any other type, such as
        // MEETING_STARTED in the tests, or a missing type falls through to the checkpoint.
        if ("MINUTES_ANALYSIS_REQUEST".equals(eventData.getProperties().get("type"))) {
            MinutesAnalysisRequestEvent request;
            try {
                request = objectMapper.readValue(eventData.getBodyAsString(), MinutesAnalysisRequestEvent.class);
            } catch (Exception e) {
                log.error("분석 요청 이벤트 파싱 실패 - sequenceNumber: {}", eventData.getSequenceNumber(), e);
                // A malformed body is checkpointed and skipped, so it gets no reply and is not
                // read again after a restart.
                context.updateCheckpoint();
                return;
            }
            publish(request.getMinutesId(), analyze(request));
        }
        // Checkpointing after publishing means a crash between the two replays the request, so one
        // minutes id can receive more than one completed event.
        context.updateCheckpoint();
    }

    /**
     * On success the DTO's lists become string arrays: key points and decisions by content,
     * related minutes by id, plus keywords, summary and quality score.
     */
    private MinutesAnalysisCompletedEvent analyze(MinutesAnalysisRequestEvent request) {
        // Used only for failure events, where no DTO exists; for example, minutes MIN-7 gives
        // analysis-MIN-7.
        String analysisId = "analysis-" + request.getMinutesId();
        try {
            AiAnalysisDTO analysis = minutesAnalysisService.analyze(request.getMinutesId(), request.getMeetingId(), request.getContent());
            // A null list in the result throws NullPointerException while mapping, and the catch
            // below turns that into a failure event.
            AiAnalysisDTO.AnalysisResult result = analysis.getResult();
            return MinutesAnalysisCompletedEvent.createSuccess(request.getMinutesId(), analysis.getAnalysisId(),
                    request.getRequesterId(), MinutesAnalysisCompletedEvent.AnalysisResult.builder()
                            .keyPoints(result.getKeyPoints().stream().map(AiAnalysisDTO.KeyPoint::getContent).toArray(String[]::new))
                            .keywords(result.getKeywords().toArray(String[]::new))
                            .summary(result.getSummary())
                            .decisions(result.getDecisions().stream().map(AiAnalysisDTO.Decision::getContent).toArray(String[]::new))
                            .relatedMinutesIds(result.getRelatedMinutes().stream().map(AiAnalysisDTO.RelatedMinutes::getMinutesId).toArray(String[]::new))
                            .qualityScore(result.getQualityScore())
                            .build());
        } catch (RuntimeException e) {
            log.warn("회의록 분석 실패 - minutesId: {}", request.getMinutesId(), e);
            // Any runtime failure becomes a retryable ANALYSIS_FAILED event that carries the
            // exception's message and simple class name.
            return MinutesAnalysisCompletedEvent.createFailure(request.getMinutesId(), analysisId, request.getRequesterId(),
                    MinutesAnalysisCompletedEvent.FailureInfo.builder().errorCode("ANALYSIS_FAILED")
                            .errorMessage(e.getMessage()).cause(e.getClass().getSimpleName()).retryable(true).build());
        }
    }

    /**
     * Sends one event per batch; any exception, serialization included, is only logged, so
     * handle() still checkpoints.
     */
    private void publish(String minutesId, MinutesAnalysisCompletedEvent event) {
        try {
            EventData eventData = new EventData(objectMapper.writeValueAsString(event));
            eventData.getProperties().put("type", "MINUTES_ANALYSIS_COMPLETED");
            eventData.getProperties().put("topic", "ai-analysis");
            // Keying by minutes id puts every completion for the same minutes on one partition,
            // which keeps them in order.
            EventDataBatch batch = producer.createBatch(new CreateBatchOptions().setPartitionKey(minutesId));
            batch.tryAdd(eventData);
            producer.send(batch);
            log.info("회의록 분석 완료 이벤트 발행 - minutesId: {}, status: {}", minutesId, event.getStatus());
        } catch (Exception e) {
            log.error("회의록 분석 완료 이벤트 발행 실패 - minutesId: {}", minutesId, e);
        }
    }
}
