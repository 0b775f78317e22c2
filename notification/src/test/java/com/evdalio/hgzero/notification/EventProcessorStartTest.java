/*
 * Checks that the event processor is retried when its first start fails at application startup. A
 * mocked client, registered as the primary bean, throws on its first start and succeeds on its
 * second, so exactly two calls are expected.
 */
package com.evdalio.hgzero.notification;

import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.azure.messaging.eventhubs.EventProcessorClient;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * The service starts its event processor when the application starts, retrying a start that fails.
 */
@SpringBootTest
class EventProcessorStartTest {

    static final EventProcessorClient CLIENT = mock(EventProcessorClient.class);

    static {
        // The stubbing sits in a static block so it is in place before the context starts and the
        // ready event calls start.
        doThrow(new IllegalStateException("hub not reachable yet")).doNothing().when(CLIENT).start();
    }

    @TestConfiguration
    static class FailingOnce {
        @Bean
        @Primary
        EventProcessorClient failingOnceClient() {
            return CLIENT;
        }
    }

    @Test
    void aFailedStartIsRetried() {
        verify(CLIENT, times(2)).start();
    }
}
