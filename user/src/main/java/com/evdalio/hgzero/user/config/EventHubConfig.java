package com.evdalio.hgzero.user.config;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import unnamed.EventHubClientBuilder;
import unnamed.EventHubProducerClient;

/**
 * Azure EventHub 설정 클래스
 * - 이벤트 발행을 위한 EventHubProducerClient 설정
 */
@Slf4j
@Configuration
public class EventHubConfig {
    
    @Value("${spring.cloud.azure.eventhub.connection-string:}")
    private String connectionString;
    
    @Value("${spring.cloud.azure.eventhub.name:hgzero-eventhub-name}")
    private String eventHubName;
    
    /**
     * EventHub 연결 문자열이 설정된 경우에만 빈을 생성
     */
    @Bean
    @ConditionalOnExpression("'${spring.cloud.azure.eventhub.connection-string:}'.length() > 0")
    public EventHubProducerClient eventHubProducerClient() {
        log.info("Azure EventHub Producer Client 초기화 시작");
        
        try {
            EventHubProducerClient client = new EventHubClientBuilder()
                    .connectionString(connectionString, eventHubName)
                    .buildProducerClient();
            
            log.info("Azure EventHub Producer Client 초기화 완료 - EventHub: {}", eventHubName);
            return client;
            
        } catch (Exception e) {
            log.error("Azure EventHub Producer Client 초기화 실패: {}", e.getMessage(), e);
            throw new RuntimeException("EventHub 설정 실패", e);
        }
    }
}
