/*
 * Drives the meeting service's HTTP API against a local HTTP server that answers the AI analysis
 * route, and against the event hub set up by the base class. The server starts once for the class,
 * and its port is registered as the AI base URL before the Spring context starts. The aiDown flag
 * switches the server between answering and refusing. Before each test a meeting is started and
 * four minutes sections are filled with known sentences. The tests then check what the minutes
 * detail, finalize and meeting end return from that analysis.
 */
package com.evdalio.hgzero.meeting;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import com.azure.messaging.eventhubs.EventData;
import com.azure.messaging.eventhubs.EventDataBatch;
import com.azure.messaging.eventhubs.EventHubClientBuilder;
import com.azure.messaging.eventhubs.EventHubProducerClient;
import com.evdalio.hgzero.common.event.MinutesAnalysisCompletedEvent;
import com.evdalio.hgzero.meeting.biz.service.MinutesSectionService;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The meeting service's side of the join with the ai service: minutes detail and meeting end take
 * their analysis from the AI analysis route (here a test server that answers from the posted text,
 * or refuses while "down"), and analysis results arriving on the hub are cached for the detail.
 */
class MeetingAiJoinTest extends MeetingServiceTestBase {

    /**
     * volatile because the server handles requests on its own thread, which reads the flag that
     * the test methods set.
     */
    static volatile boolean aiDown;
    /**
     * Started in the static initializer, so the port is already bound when the
     * DynamicPropertySource supplier is read.
     */
    static final HttpServer AI = startAi();

    @DynamicPropertySource
    static void ai(DynamicPropertyRegistry registry) {
        // The supplier reads the bound port, so the service's AI client is pointed at this server.
        registry.add("ai.service.base-url", () -> "http://127.0.0.1:" + AI.getAddress().getPort());
    }

    /** Answers POST /api/v1/analysis/minutes with the sentences of the posted content: "결정" ones are decisions, "까지" ones actions. */
    static HttpServer startAi() {
        try {
            // Port 0 lets the system pick a free port, and a backlog of 0 takes the system
            // default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/api/v1/analysis/minutes", exchange -> {
                JsonNode request = new com.fasterxml.jackson.databind.ObjectMapper().readTree(exchange.getRequestBody());
                // Splitting on newlines and periods turns "이중화 구성으로 결정했다." into the sentence
                // without its period plus empty pieces. The filter drops the empty pieces and any
                // lines starting with 안건 or 제목.
                List<String> sentences = Arrays.stream(request.path("content").asText().split("[\\n.]"))
                        .map(String::trim).filter(s -> !s.isEmpty() && !s.startsWith("안건") && !s.startsWith("제목")).toList();
                // The first remaining sentence supplies the summary, and its first word is the
                // only keyword. With the texts filled in before each test, that keyword is 결제모듈,
                // which the tests expect.
                Map<String, Object> result = Map.of(
                        "keyPoints", sentences.stream().map(s -> Map.of("content", s + ".", "category", s.contains("까지") ? "ACTION" : "DISCUSSION")).toList(),
                        "keywords", List.of(sentences.get(0).split(" ")[0]),
                        "summary", sentences.get(0),
                        "decisions", sentences.stream().filter(s -> s.contains("결정")).map(s -> Map.of("content", s + ".")).toList(),
                        "relatedMinutes", List.of());
                byte[] body = new com.fasterxml.jackson.databind.ObjectMapper().writeValueAsBytes(Map.of(
                        "minutesId", request.path("minutesId").asText(), "status", "COMPLETED", "result", result));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // While the server is down, it sends 503 with length -1, which means no body, and
                // it writes nothing.
                exchange.sendResponseHeaders(aiDown ? 503 : 200, aiDown ? -1 : body.length);
                if (!aiDown) {
                    exchange.getResponseBody().write(body);
                }
                // Closing the exchange ends the response in both the answering and the refusing
                // case.
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopAi() {
        // stop(0) closes the server without waiting for open exchanges.
        AI.stop(0);
    }

    @Autowired MinutesSectionService minutesSectionService;

    String meetingId;
    String minutesId;

    @BeforeEach
    void startAMeetingAndFillItsMinutes() throws Exception {
        // Reset because the static flag outlives each test, and one test sets it to true.
        aiDown = false;
        meetingId = data(create("결제 회의", base, base.plusHours(1), "lee@hgzero.com")).get("meetingId").asText();
        // The loop below fills sections 0 to 3, so the general template must give these minutes at
        // least four sections.
        mvc.perform(as(put("/api/meetings/" + meetingId + "/template")).content("{\"templateId\":\"general\"}"));
        minutesId = data(mvc.perform(as(post("/api/meetings/" + meetingId + "/start")))).get("minutesId").asText();
        String[] texts = {"결제모듈 설계를 검토했다.", "장애 복구 방식과 배포 일정을 충분히 논의했다.", "이중화 구성으로 결정했다.", "이지은님이 금요일까지 문서를 쓴다."};
        var sections = minutesSectionService.getSectionsByMinutes(minutesId);
        for (int i = 0; i < texts.length; i++) {
            // The content is written through the service rather than the HTTP API, as the base
            // class's user.
            minutesSectionService.updateSectionContent(sections.get(i).getSectionId(), texts[i], user);
        }
    }

    JsonNode detail() throws Exception {
        // Returns only the dashboard node of the minutes detail, which is where the analysis
        // appears.
        return data(mvc.perform(as(get("/api/meetings/minutes/" + minutesId)))).get("dashboard");
    }

    @Test
    void theMinutesDetailShowsTheAnalysisOfItsText() throws Exception {
        JsonNode dashboard = detail();
        assertThat(dashboard.get("keywords").get(0).asText()).isEqualTo("결제모듈");
        assertThat(dashboard.get("decisions").get(0).get("content").asText()).isEqualTo("이중화 구성으로 결정했다.");
    }

    @Test
    void endingAndFinalizingLeaveTheDetailCurrentWithItsAnalysis() throws Exception {
        // Reading the detail before ending makes the analysis exist first. The finalize response
        // must still carry it afterward.
        detail();
        mvc.perform(as(post("/api/meetings/" + meetingId + "/end")));
        assertThat(data(mvc.perform(as(get("/api/meetings/minutes/" + minutesId)))).get("meeting").get("endedAt").isNull()).isFalse();
        JsonNode finalized = data(mvc.perform(as(post("/api/meetings/minutes/" + minutesId + "/finalize"))));
        assertThat(finalized.get("status").asText()).isEqualTo("FINALIZED");
        assertThat(finalized.get("dashboard").get("keywords").get(0).asText()).isEqualTo("결제모듈");
    }

    @Test
    void withTheAiServiceDownTheDetailAnswersAndTheAnalysisComesBackThroughTheHub() throws Exception {
        // With the route refusing, the detail still answers, but without the keyword taken from
        // the text.
        aiDown = true;
        assertThat(detail().get("keywords").toString()).doesNotContain("결제모듈");
        awaitEvents(3);
        // A MINUTES_ANALYSIS_REQUEST naming these minutes must have been published.
        assertThat(received).anyMatch(e -> e.startsWith("MINUTES_ANALYSIS_REQUEST") && e.contains(minutesId));

        EventHubProducerClient producer = new EventHubClientBuilder().connectionString(HUB, "hgzero-events").buildProducerClient();
        MinutesAnalysisCompletedEvent completed = MinutesAnalysisCompletedEvent.createSuccess(minutesId, "A-" + minutesId, user,
                MinutesAnalysisCompletedEvent.AnalysisResult.builder().keyPoints(new String[] {"이중화 구성으로 결정했다."})
                        .keywords(new String[] {"이중화"}).summary("요약").decisions(new String[] {"이중화 구성으로 결정했다."})
                        .relatedMinutesIds(new String[0]).qualityScore(70).build());
        // The same body is sent under two type property values, MEETING_STARTED and then
        // MINUTES_ANALYSIS_COMPLETED, in one batch each.
        for (String type : new String[] {"MEETING_STARTED", "MINUTES_ANALYSIS_COMPLETED"}) {
            EventData event = new EventData(objectMapper.writeValueAsString(completed));
            event.getProperties().put("type", type);
            EventDataBatch batch = producer.createBatch();
            batch.tryAdd(event);
            producer.send(batch);
        }
        // Polls up to 50 times with 100 ms sleeps, about five seconds, because hub delivery is
        // asynchronous. The assertion after the loop fails if the keyword never arrives.
        for (int i = 0; i < 50 && !detail().get("keywords").toString().contains("이중화"); i++) {
            Thread.sleep(100);
        }
        assertThat(detail().get("keywords").get(0).asText()).isEqualTo("이중화");
    }

    @Test
    void endingTheMeetingReturnsTheAnalysisOfItsMinutesAndItsRealDuration() throws Exception {
        JsonNode end = data(mvc.perform(as(post("/api/meetings/" + meetingId + "/end"))));
        assertThat(end.get("keywords").get(0).asText()).isEqualTo("#결제모듈");
        // Zero minutes, because the meeting ends right after it was started.
        assertThat(end.get("durationMinutes").asInt()).isZero();
        // Four agenda entries, one for each of the four filled sections.
        assertThat(end.get("agendaCount").asInt()).isEqualTo(4);
        // Only the third text contains 결정, so that agenda entry carries the decision.
        assertThat(end.get("agendaSummaries").get(2).get("details").get("decisions").get(0).asText()).isEqualTo("이중화 구성으로 결정했다.");
        assertThat(end.get("todoCount").asInt()).isEqualTo(1);
        assertThat(end.get("agendaSummaries").get(3).get("todos").get(0).get("title").asText()).contains("이지은님");
    }
}
