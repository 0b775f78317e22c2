/*
 * Builds an Azure Event Hubs producer client bean named "eventProducer", but only when
 * eventhub.connection-string resolves to a non-empty value; otherwise this configuration and its
 * bean are skipped entirely. The injected connection string and hub name are used by both the
 * startup log and the bean method.
 */
package com.evdalio.hgzero.meeting.infra.config;

import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubProducerClient;

import jakarta.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Azure EventHub 설정
 * 
 * 실시간 이벤트 스트리밍을 위한 Azure EventHub 클라이언트를 구성합니다.
 */
@Slf4j
@Configuration
@ConditionalOnExpression("'${eventhub.connection-string:}'.length() > 0")
public class EventHubConfig {
    
    @Value("${eventhub.connection-string}")
    private String connectionString;
    
    /**
     * There is no default here, so once the condition passes, a missing eventhub.name stops
     * startup.
     */
    @Value("${eventhub.name}")
    private String eventHubName;
    
    @PostConstruct
    public void init() {
        log.info("Initializing Azure EventHub configuration with hub name: {}", eventHubName);
    }
    
    /**
     * EventHub 프로듀서 클라이언트 생성
     * 
     * @return EventHubProducerClient 이벤트 발행을 위한 클라이언트
     */
    @Bean(name = "eventProducer")
    public EventHubProducerClient eventProducer() {
        log.info("Creating EventHub producer for hub: {}", eventHubName);
        
        // The hub name comes from its own property and is passed separately from the connection
        // string; the result is a synchronous producer.
        return new EventHubClientBuilder()
                .connectionString(connectionString, eventHubName)
                .buildProducerClient();
    }
}
