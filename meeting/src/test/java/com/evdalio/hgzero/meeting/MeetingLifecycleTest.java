package com.evdalio.hgzero.meeting;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore;
import com.evdalio.hgzero.meeting.biz.usecase.out.SessionReader;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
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
 * The meeting jobs through the real controllers, services, PostgreSQL, Redis and the Event Hubs
 * stand-in (a hub folder of this test run). Each test acts as a user of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MeetingLifecycleTest {

    static final String HUB = "Endpoint=file:" + tempDir() + ";SharedAccessKeyName=test;SharedAccessKey=test";

    @DynamicPropertySource
    static void hub(DynamicPropertyRegistry registry) {
        registry.add("eventhub.connection-string", () -> HUB);
        registry.add("eventhub.enabled", () -> "false");
    }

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

    final String user = "user-" + UUID.randomUUID();
    final LocalDateTime base = LocalDateTime.now().plusDays(2).truncatedTo(ChronoUnit.HOURS);
    final List<String> received = new CopyOnWriteArrayList<>();
    EventProcessorClient hubConsumer;

    @BeforeEach
    void listenToTheHub() {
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

    MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request) {
        return request.header("X-User-Id", user).header("X-User-Name", "Tester").header("X-User-Email", user + "@hgzero.com")
                .contentType(MediaType.APPLICATION_JSON);
    }

    ResultActions create(String title, LocalDateTime start, LocalDateTime end, String... participants) throws Exception {
        return mvc.perform(as(post("/api/meetings")).content(objectMapper.writeValueAsString(java.util.Map.of(
                "title", title, "purpose", "점검", "location", "3층", "agenda", "일정",
                "startTime", start.toString(), "endTime", end.toString(), "participants", List.of(participants)))));
    }

    JsonNode data(ResultActions result) throws Exception {
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString()).get("data");
    }

    void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 50 && received.size() < count; i++) {
            Thread.sleep(100);
        }
    }

    @Test
    void createRefusesReversedTimesAndTheOrganizersOverlappingMeeting() throws Exception {
        String id = data(create("기획 회의", base, base.plusHours(1), "lee@hgzero.com", "park@hgzero.com")
                .andExpect(status().isCreated())).get("meetingId").asText();
        create("겹침", base.plusMinutes(30), base.plusHours(2), "lee@hgzero.com").andExpect(status().isConflict())
                .andExpect(jsonPath("$.errorCode").value("B007"));
        create("역순", base.plusHours(3), base.plusHours(2), "lee@hgzero.com").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errorCode").value("B006"));

        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.participants.length()").value(2));
        awaitEvents(2);
        assertThat(received).filteredOn(e -> e.startsWith("NOTIFICATION_REQUEST")).hasSize(2);
    }

    @Test
    void templateStartAndEndFollowTheStoredMeeting() throws Exception {
        String id = data(create("스프린트", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(put("/api/meetings/" + id + "/template")).content("{\"templateId\":\"nope\"}"))
                .andExpect(status().isBadRequest());
        mvc.perform(as(put("/api/meetings/" + id + "/template")).content("{\"templateId\":\"scrum\"}"))
                .andExpect(status().isOk());

        JsonNode session = data(mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isCreated()));
        String minutesId = session.get("minutesId").asText();
        assertThat(session.get("websocketUrl").asText()).endsWith("/ws/minutes/" + minutesId);
        assertThat(sessionReader.findByMeetingId(id)).isNotEmpty();
        assertThat(minutesRepository.existsById(minutesId)).isTrue();
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.status").value("IN_PROGRESS"))
                .andExpect(jsonPath("$.data.participants.length()").value(1));
        mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isBadRequest());
        awaitEvents(2);
        assertThat(received).anyMatch(e -> e.startsWith("MEETING_STARTED") && e.contains(id));

        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.title").value("스프린트"))
                .andExpect(jsonPath("$.data.participantCount").value(1));
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.status").value("COMPLETED"));
        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isBadRequest());
    }

    @Test
    void endingAnUnstartedMeetingGivesItEmptyMinutes() throws Exception {
        String id = data(create("바로 종료", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + id + "/end"))).andExpect(status().isOk());
        assertThat(minutesRepository.findByMeetingId(id)).hasSize(1);
    }

    @Test
    void inviteAddsAParticipantOnceAndPublishesTheRequest() throws Exception {
        String id = data(create("초대", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + id + "/invite")).content("{\"email\":\"choi@hgzero.com\"}"))
                .andExpect(status().isOk());
        mvc.perform(as(post("/api/meetings/" + id + "/invite")).content("{\"email\":\"choi@hgzero.com\"}"))
                .andExpect(status().isConflict());
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(jsonPath("$.data.participants.length()").value(2));
        awaitEvents(2);
        assertThat(received).anyMatch(e -> e.startsWith("NOTIFICATION_REQUEST") && e.contains("choi@hgzero.com"));
    }

    @Test
    void aCancelledMeetingCannotBeStartedEvenWhenCached() throws Exception {
        String id = data(create("취소", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(get("/api/meetings/" + id))).andExpect(status().isOk());
        mvc.perform(as(delete("/api/meetings/" + id))).andExpect(status().isOk());
        mvc.perform(as(post("/api/meetings/" + id + "/start"))).andExpect(status().isBadRequest());
        mvc.perform(as(get("/api/meetings/" + UUID.randomUUID()))).andExpect(status().isNotFound());
    }

    @Test
    void dashboardCountsTheUsersMeetingsAndMinutes() throws Exception {
        create("다가오는 회의", base, base.plusHours(1), "lee@hgzero.com");
        String started = data(create("진행 회의", base.plusHours(2), base.plusHours(3), "lee@hgzero.com")).get("meetingId").asText();
        mvc.perform(as(post("/api/meetings/" + started + "/start")));

        mvc.perform(as(get("/api/meetings/dashboard"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.upcomingMeetings.length()").value(2))
                .andExpect(jsonPath("$.data.myMinutes.length()").value(1));
        mvc.perform(as(get("/api/meetings/dashboard/period/7days"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.myMinutes.length()").value(1));
    }

    @Test
    void templatesAreListed() throws Exception {
        mvc.perform(as(get("/api/meetings/templates"))).andExpect(status().isOk())
                .andExpect(jsonPath("$.data.totalCount").value(4))
                .andExpect(jsonPath("$.data.templateList[1].templateId").value("scrum"));
    }
}
