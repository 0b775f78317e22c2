package com.evdalio.hgzero.notification.event.processor;

import com.azure.messaging.eventhubs.EventProcessorClient;

import jakarta.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.retry.annotation.Backoff;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Service;

/**
 * Azure Event Hub Event Processor 서비스
 * 
 * Azure Event Hub 이벤트 처리를 담당하는 백그라운드 서비스
 * Spring Boot 애플리케이션 시작 시 자동으로 Event Processor를 시작하고
 * 애플리케이션 종료 시 종료함
 * 
 * 주요 기능:
 * - Event Processor 라이프사이클 관리
 * - 애플리케이션 시작/종료 시 자동 처리
 * - 에러 핸들링 및 재시도 로직
 * - 백그라운드 서비스 관리
 * 
 * 동작 방식:
 * 1. Spring Boot 애플리케이션 시작 시 자동 실행
 * 2. Event Processor 초기화 및 시작
 * 3. Azure Event Hub 이벤트 모니터링 및 처리
 * 4. 애플리케이션 종료 시 종료 처리
 * 
 * @see EventProcessorClient Azure Event Hub Event Processor 클라이언트
 * @see Retryable 재시도 로직 설정
 */
@Service
@Slf4j
@RequiredArgsConstructor
public class EventProcessorService {

    /**
     * Azure Event Hub Event Processor 클라이언트
     * 이벤트 수신 및 처리 담당
     */
    private final EventProcessorClient eventProcessorClient;

    /**
     * Event Processor 시작
     * 
     * Spring Boot 애플리케이션 시작 시 자동으로 실행 (프록시를 거쳐 호출되므로 재시도 적용)
     * 최대 3회 재시도, exponential backoff 적용
     * 
     * @throws Exception Event Processor 시작 실패 시 예외 발생
     */
    @EventListener(ApplicationReadyEvent.class)
    @Retryable(maxAttempts = 3, backoff = @Backoff(delay = 2000, multiplier = 2))
    public void start() throws Exception {
        // The @Retryable values allow up to 3 attempts, waiting 2 s and then 4 s (2000 ms doubled)
        // between them.
        try {
            log.info("Event Processor 시작 중...");

            // Event Processor 시작
            eventProcessorClient.start();

            log.info("Event Processor 시작 완료");

        } catch (Exception e) {
            log.error("Event Processor 시작 실패", e);
            // Rethrowing is required: a swallowed exception counts as success and ends any further
            // attempt, and after the last attempt it also fails the application start.
            throw e; // 재시도를 위해 예외를 다시 던짐
        }
    }

    /**
     * Event Processor 종료
     * 
     * Spring Boot 애플리케이션 종료 시 자동으로 실행
     */
    @PreDestroy
    public void stop() {
        try {
            log.info("Event Processor 종료 중...");

            // Event Processor 종료
            eventProcessorClient.stop();

            log.info("Event Processor 종료 완료");

        } catch (Exception e) {
            // stop() never throws, so a failed client stop shows up only in this log.
            log.error("Event Processor 종료 중 오류 발생", e);
            // 종료 중 오류가 발생해도 애플리케이션 종료를 방해하지 않음
        }
    }
}
