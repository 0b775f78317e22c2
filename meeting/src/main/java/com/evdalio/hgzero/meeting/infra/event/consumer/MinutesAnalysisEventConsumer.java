/*
 * Listens on an Azure Event Hub for minutes analysis completion events and stores successful
 * results in the cache. At startup, initialize builds and starts an event processor, adding a Blob
 * checkpoint store only when a storage connection string is set. Each event goes to
 * processAnalysisCompletedEvent, which filters by type, parses the JSON body and hands it to
 * handleAnalysisCompleted; that method converts the result with convertToAnalysisDTO, caches it
 * and evicts the minutes detail cache. The checkpoint moves past an event only after it is skipped
 * or fully handled, and cleanup stops the processor at shutdown. The bean exists only when
 * eventhub.enabled is "true".
 */
package com.evdalio.hgzero.meeting.infra.event.consumer;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore;
import com.azure.messaging.eventhubs.models.ErrorContext;
import com.azure.messaging.eventhubs.models.EventContext;
import com.azure.storage.blob.BlobContainerAsyncClient;
import com.azure.storage.blob.BlobContainerClientBuilder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;
import com.evdalio.hgzero.common.event.MinutesAnalysisCompletedEvent;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 회의록 AI 분석 이벤트 소비자
 * 
 * - AI 분석 완료 이벤트 수신 (MINUTES_ANALYSIS_COMPLETED)
 * - 분석 결과 캐시 저장
 * - checkpoint 관리
 */
@Component
@ConditionalOnProperty(name = "eventhub.enabled", havingValue = "true", matchIfMissing = false)
@Slf4j
@RequiredArgsConstructor
public class MinutesAnalysisEventConsumer {

    /**
     * The mapper parses each event body, and the cache service receives both the stored analysis
     * and the detail eviction.
     */
    private final ObjectMapper objectMapper;
    private final CacheService cacheService;

    /**
     * This field stays null if initialize fails before building the client, which is why cleanup
     * checks it.
     */
    private EventProcessorClient processorClient;

    @Value("${eventhub.connection-string}")
    private String connectionString;

    @Value("${eventhub.name}")
    private String eventHubName;

    /**
     * When the property is absent, this defaults to "$Default", the consumer group every Event Hub
     * has.
     */
    @Value("${eventhub.consumer-group:$Default}")
    private String consumerGroup;

    /**
     * The empty default means that, with no storage property, no checkpoint store is built.
     */
    @Value("${azure.storage.connection-string:}")
    private String storageConnectionString;

    @Value("${azure.storage.container-name:checkpoint}")
    private String checkpointContainerName;

    /**
     * EventHub Processor 초기화
     * eventhub 설정 사용
     */
    @PostConstruct
    public void initialize() {
        try {
            log.info("AI 분석 이벤트 소비자 초기화 시작 - eventHub: {}, consumerGroup: {}", eventHubName, consumerGroup);

            // Checkpoint Store 설정 (Azure Blob Storage 사용)
            BlobCheckpointStore checkpointStore = null;
            if (!storageConnectionString.isEmpty()) {
                BlobContainerAsyncClient containerClient = new BlobContainerClientBuilder()
                        .connectionString(storageConnectionString)
                        .containerName(checkpointContainerName)
                        .buildAsyncClient();
                // The store keeps partition ownership and read positions as blobs in the
                // container, so processors that share the container share progress.
                checkpointStore = new BlobCheckpointStore(containerClient);
            }

            // EventHub Processor 생성
            EventProcessorClientBuilder builder = new EventProcessorClientBuilder()
                    .connectionString(connectionString, eventHubName)
                    .consumerGroup(consumerGroup)
                    .processEvent(this::processAnalysisCompletedEvent)
                    .processError(this::processError);

            if (checkpointStore != null) {
                builder.checkpointStore(checkpointStore);
            }

            // Building the client fails if required settings are missing, and the catch below then
            // only logs the error.
            processorClient = builder.buildEventProcessorClient();
            // start() returns once processing is launched, and events are then delivered to the
            // callbacks on the SDK's own threads.
            processorClient.start();

            log.info("AI 분석 이벤트 소비자 시작 완료");

        } catch (Exception e) {
            // The exception is swallowed so the application still starts, even though it then has
            // no running consumer.
            log.error("AI 분석 이벤트 소비자 초기화 실패", e);
            // 초기화 실패 시 예외를 던지지 않고 로그만 남김
        }
    }

    /**
     * AI 분석 완료 이벤트 처리
     * 
     * 처리 로직:
     * 1. 메시지 파싱 및 검증
     * 2. 회의록별로 분석 결과 저장 (캐시 업데이트)
     * 3. 체크포인트 업데이트
     */
    private void processAnalysisCompletedEvent(EventContext context) {
        EventData eventData = context.getEventData();
        
        try {
            // 같은 허브의 다른 이벤트는 본문을 읽기 전에 건너뛴다 (발행자가 유형을 "type" 속성으로 보낸다)
            if (!"MINUTES_ANALYSIS_COMPLETED".equals(eventData.getProperties().get("type"))) {
                // Skipped events are still checkpointed so they are not read again. An event with
                // no "type" property gets a null value, fails the comparison and is skipped here
                // too.
                context.updateCheckpoint();
                return;
            }
            String messageBody = eventData.getBodyAsString();
            log.debug("AI 분석 완료 이벤트 수신 - sequenceNumber: {}", eventData.getSequenceNumber());

            // 이벤트 파싱
            MinutesAnalysisCompletedEvent event =
                    objectMapper.readValue(messageBody, MinutesAnalysisCompletedEvent.class);

            // 이벤트 타입 확인
            if (!"MINUTES_ANALYSIS_COMPLETED".equals(event.getEventType())) {
                // This second check reads the type inside the parsed body, so the header and the
                // body must both say MINUTES_ANALYSIS_COMPLETED before anything is cached.
                log.debug("처리 대상이 아닌 이벤트 타입 - eventType: {}", event.getEventType());
                context.updateCheckpoint(); // 체크포인트만 업데이트
                return;
            }

            // 분석 결과 처리
            handleAnalysisCompleted(event);

            // 체크포인트 업데이트 (성공적으로 처리 완료)
            context.updateCheckpoint();
            
            log.debug("AI 분석 완료 이벤트 처리 완료 - minutesId: {}, sequenceNumber: {}", 
                    event.getMinutesId(), eventData.getSequenceNumber());

        } catch (Exception e) {
            // With no checkpoint update, the stored position stays before this event, so a
            // processor that later resumes the partition from its checkpoint reads it again.
            log.error("AI 분석 완료 이벤트 처리 실패 - sequenceNumber: {}", eventData.getSequenceNumber(), e);
            // 예외를 던지지 않고 체크포인트 업데이트하지 않음
        }
    }

    /**
     * AI 분석 완료 처리
     * 회의록별로 분석 결과를 캐시에 저장하고, 회의록 상세 캐시를 무효화
     */
    private void handleAnalysisCompleted(MinutesAnalysisCompletedEvent event) {
        String minutesId = event.getMinutesId();
        
        try {
            // Both conditions must hold. For example, a COMPLETED event with a null result matches
            // neither branch, caches nothing and only evicts the detail cache.
            if ("COMPLETED".equals(event.getStatus()) && event.getResult() != null) {
                // 성공적으로 분석 완료된 경우
                AiAnalysisDTO analysisDTO = convertToAnalysisDTO(event);
                
                // 캐시에 분석 결과 저장
                cacheService.cacheAiAnalysis(minutesId, analysisDTO);
                
                log.info("AI 분석 결과 캐시 저장 완료 - minutesId: {}, analysisId: {}", 
                        minutesId, event.getAnalysisId());
                        
            } else if ("FAILED".equals(event.getStatus()) && event.getFailure() != null) {
                // 분석 실패한 경우
                MinutesAnalysisCompletedEvent.FailureInfo failure = event.getFailure();
                
                // A failed analysis is only logged and is not written to the cache.
                log.warn("AI 분석 실패 - minutesId: {}, errorCode: {}, errorMessage: {}, retryable: {}", 
                        minutesId, failure.getErrorCode(), failure.getErrorMessage(), failure.isRetryable());
                
                // 재시도 가능한 경우 로그만 남김
                if (failure.isRetryable()) {
                    log.info("재시도 가능한 분석 실패 - minutesId: {}", minutesId);
                }
            }
            
            // 회의록 관련 캐시 무효화
            cacheService.evictCacheMinutesDetail(minutesId);
            
        } catch (Exception e) {
            log.error("AI 분석 완료 이벤트 처리 중 오류 - minutesId: {}", minutesId, e);
            // The caller's catch then skips its checkpoint update.
            throw e; // 상위로 예외 전파하여 체크포인트 업데이트 방지
        }
    }

    /**
     * 이벤트 DTO를 분석 DTO로 변환
     */
    private AiAnalysisDTO convertToAnalysisDTO(MinutesAnalysisCompletedEvent event) {
        MinutesAnalysisCompletedEvent.AnalysisResult result = event.getResult();
        
        // 핵심 포인트 변환
        List<AiAnalysisDTO.KeyPoint> keyPoints = new ArrayList<>();
        // If the result has a null array here or in the decisions, related IDs or keywords, a
        // NullPointerException propagates and the event is not checkpointed.
        String[] keyPointsArray = result.getKeyPoints();
        for (int i = 0; i < keyPointsArray.length; i++) {
            // Indexes are 1-based, so ["a","b"] becomes key points 1 and 2, each with fixed
            // confidence and category values.
            keyPoints.add(AiAnalysisDTO.KeyPoint.builder()
                    .index(i + 1)
                    .content(keyPointsArray[i])
                    .confidence(0.85) // 기본값
                    .category("DISCUSSION") // 기본값
                    .build());
        }
        
        // 결정사항 변환
        List<AiAnalysisDTO.Decision> decisions = Arrays.stream(result.getDecisions())
                .map(content -> AiAnalysisDTO.Decision.builder()
                        .content(content)
                        .category("STRATEGIC") // 기본값
                        .confidence(0.8) // 기본값
                        .extractedFrom(content)
                        .build())
                .collect(Collectors.toList());
        
        // 관련 회의록 변환
        List<AiAnalysisDTO.RelatedMinutes> relatedMinutes = Arrays.stream(result.getRelatedMinutesIds())
                .map(minutesId -> AiAnalysisDTO.RelatedMinutes.builder()
                        .minutesId(minutesId)
                        .title("관련 회의록") // 기본값
                        .relevanceScore(0.75) // 기본값
                        .reason("키워드 및 주제 유사성") // 기본값
                        .meetingDate(LocalDateTime.now().minusDays(7)) // 기본값
                        .build())
                .collect(Collectors.toList());
        
        // Arrays.asList gives a fixed-size list backed by the keywords array, so add and remove
        // calls on it throw.
        AiAnalysisDTO.AnalysisResult analysisResult = AiAnalysisDTO.AnalysisResult.builder()
                .keyPoints(keyPoints)
                .keywords(Arrays.asList(result.getKeywords()))
                .summary(result.getSummary())
                .decisions(decisions)
                .relatedMinutes(relatedMinutes)
                .qualityScore(result.getQualityScore())
                .build();
        
        // Status is always set to COMPLETED here because this method is called only for completed
        // events. requestedAt is not taken from the event: it is ten minutes before the current
        // time.
        return AiAnalysisDTO.builder()
                .minutesId(event.getMinutesId())
                .analysisId(event.getAnalysisId())
                .status("COMPLETED")
                .requestedAt(LocalDateTime.now().minusMinutes(10)) // 추정값
                .completedAt(event.getCompletedAt())
                .result(analysisResult)
                .build();
    }

    /**
     * 오류 처리
     */
    private void processError(ErrorContext context) {
        // Because the throwable is also passed as the last argument, SLF4J logs its stack trace in
        // addition to the partition ID and message.
        log.error("AI 분석 이벤트 소비 중 오류 발생 - partitionContext: {}, throwable: {}", 
                context.getPartitionContext().getPartitionId(), context.getThrowable().getMessage(), context.getThrowable());
    }

    /**
     * 애플리케이션 종료 시 정리
     */
    @PreDestroy
    public void cleanup() {
        // Null here means initialize failed before the client was built, so there is nothing to
        // stop.
        if (processorClient != null) {
            try {
                // stop() ends processing on all partitions this instance owns.
                processorClient.stop();
                log.info("AI 분석 이벤트 소비자 종료 완료");
            } catch (Exception e) {
                log.error("AI 분석 이벤트 소비자 종료 중 오류", e);
            }
        }
    }
}
