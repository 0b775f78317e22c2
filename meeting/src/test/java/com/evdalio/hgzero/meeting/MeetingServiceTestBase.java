/*
 * Starts the meeting service on a random port and sets its eventhub.connection-string property to
 * a file endpoint in a new temporary directory. Before each test it starts an Event Hubs processor
 * on that same connection string, which records each event it receives on the "hgzero-events" hub
 * as its "type" property, a space, and its body. Subclass tests send requests through as() and
 * create(), read the "data" field with data(), and call awaitEvents() before checking received.
 * JUnit runs this superclass @BeforeEach before any subclass @BeforeEach, so the listener is
 * already running when subclass setup creates meetings.
 */
package com.evdalio.hgzero.meeting;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionReader;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Runs the meeting service on a random port with PostgreSQL, Redis and the Event Hubs stand-in (a
 * hub folder of this test run), and listens to the hub. Each test acts as a user of its own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@AutoConfigureMockMvc
abstract class MeetingServiceTestBase {

    /**
     * Built once, when the class is initialised, so every test that uses this class hierarchy
     * shares one directory. The service and the test consumer both use this same string.
     */
    static final String HUB = "Endpoint=file:" + tempDir() + ";SharedAccessKeyName=test;SharedAccessKey=test";

    /**
     * Registered before the context starts, so the service's eventhub.connection-string resolves
     * to HUB.
     */
    @DynamicPropertySource
    static void hub(DynamicPropertyRegistry registry) {
        registry.add("eventhub.connection-string", () -> HUB);
    }

    /**
     * Wraps the checked IOException so the method can be called from a static field initializer.
     */
    static String tempDir() {
        try {
            return Files.createTempDirectory("hub").toString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Autowired MockMvc mvc;
    @Autowired ObjectMapper objectMapper;
    @Autowired SessionReader sessionReader;
    @Autowired MinutesJpaRepository minutesRepository;

    /**
     * JUnit creates a new instance for each test by default, so each test gets a new random user
     * id. Every request sent through as() carries that id.
     */
    final String user = "user-" + UUID.randomUUID();
    /**
     * Two days ahead, rounded down to the hour. For example, a test run at 14:37 on the 10th gets
     * a base of 14:00 on the 12th, so meetings built from it start in the future on a whole hour.
     */
    final LocalDateTime base = LocalDateTime.now().plusDays(2).truncatedTo(ChronoUnit.HOURS);
    /**
     * Written by the processor's callback thread and read by the test thread, hence a thread-safe
     * list.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    EventProcessorClient hubConsumer;

    @BeforeEach
    void listenToTheHub() {
        // Uses a new random consumer group each time. Each entry looks like "MINUTES_FINALIZED
        // {body}", which tests match with startsWith and contains.
        hubConsumer = new EventProcessorClientBuilder().connectionString(HUB, "hgzero-events")
                .consumerGroup("test-" + UUID.randomUUID()).checkpointStore(new BlobCheckpointStore(null))
                .processEvent(context -> received.add(context.getEventData().getProperties().get("type") + " "
                        + context.getEventData().getBodyAsString()))
                .processError(context -> { })
                .buildEventProcessorClient();
        hubConsumer.start();
    }

    @AfterEach
    void stop() {
        hubConsumer.stop();
    }

    /**
     * Adds the identity headers and a JSON content type to any request, GET requests included.
     */
    MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("X-User-Id", user).header("X-User-Name", "Tester").header("X-User-Email", user + "@hgzero.com")
                .contentType(MediaType.APPLICATION_JSON);
    }

    /**
     * Posts a meeting with a fixed purpose, location and agenda. Participants go in as a list,
     * which is empty when none are given. The response is not checked here, so callers assert on
     * it or read from it.
     */
    ResultActions create(String title, LocalDateTime start, LocalDateTime end, String... participants) throws Exception {
        return mvc.perform(as(post("/api/meetings")).content(objectMapper.writeValueAsString(java.util.Map.of(
                "title", title, "purpose", "점검", "location", "3층", "agenda", "일정",
                "startTime", start.toString(), "endTime", end.toString(), "participants", List.of(participants)))));
    }

    /**
     * Returns the "data" node of the JSON body, or null when the body has no such field.
     */
    JsonNode data(ResultActions result) throws Exception {
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString()).get("data");
    }

    /**
     * Polls every 100 ms for at most 50 rounds, about 5 seconds. It then returns without failing
     * even if fewer than count events arrived, so the caller's assertions decide the outcome.
     */
    void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 50 && received.size() < count; i++) {
            Thread.sleep(100);
        }
    }

}
