/*
 * Builds the RetryTemplate bean and enables annotation-driven retry; work run through the template
 * gets up to three attempts with growing pauses.
 */
package com.evdalio.hgzero.notification.config;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.retry.backoff.ExponentialBackOffPolicy;
import org.springframework.retry.policy.SimpleRetryPolicy;
import org.springframework.retry.support.RetryTemplate;

@Slf4j
@Configuration
@EnableRetry
public class RetryConfig {

    @Bean
    public RetryTemplate retryTemplate() {
        RetryTemplate retryTemplate = new RetryTemplate();

        // 1. Retry Policy
        SimpleRetryPolicy retryPolicy = new SimpleRetryPolicy(
                3,  // 최대 재시도 횟수
                Map.of(Exception.class, true)  // 모든 예외에 대해 재시도
        );

        // 2. Backoff Policy
        ExponentialBackOffPolicy backOffPolicy = new ExponentialBackOffPolicy();
        // Only two waits occur, 1000 ms then 2000 ms; the 10000 ms cap would first apply at a
        // fifth wait.
        backOffPolicy.setInitialInterval(1000);   // 1초
        backOffPolicy.setMultiplier(2.0);         // 2배씩 증가
        backOffPolicy.setMaxInterval(10000);      // 최대 10초

        // The count includes the first call: one try plus at most two retries, for any Exception.
        retryTemplate.setRetryPolicy(retryPolicy);
        retryTemplate.setBackOffPolicy(backOffPolicy);

        return retryTemplate;
    }
}
