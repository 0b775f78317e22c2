/*
 * Provides the RestTemplate bean, built through Spring Boot's RestTemplateBuilder with one timeout
 * value applied to both connecting and reading.
 */
package com.evdalio.hgzero.meeting.infra.config;

import java.time.Duration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * AI 서비스 호출용 RestTemplate (AiServiceGateway), ai.service.timeout-ms 적용
 */
@Configuration
public class AiServiceConfig {

    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder builder,
                                     @Value("${ai.service.timeout-ms:5000}") int timeoutMs) {
        // ai.service.timeout-ms is in milliseconds and defaults to 5000 when unset; a value of
        // 3000 gives a 3-second connect limit and a separate 3-second read limit.
        return builder
                .connectTimeout(Duration.ofMillis(timeoutMs))
                .readTimeout(Duration.ofMillis(timeoutMs))
                .build();
    }
}
