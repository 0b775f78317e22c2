/*
 * Runs the AI endpoints end to end through MockMvc on the full Spring context, with an LlmServer
 * on a random loopback port answering model calls. Static fields start that server and create a
 * temporary hub directory during class initialisation, before the dynamic property source reads
 * them. Each test draws an eight-character run suffix, so its ids and texts stay distinct from
 * other tests and runs in state that outlives a request, such as detection results and written
 * minutes.
 */
package com.evdalio.hgzero.ai;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.evdalio.hgzero.stubs.llm.LlmServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The seven ai jobs through the real controllers and use cases, with the language model stand-in
 * (stubs/llm) on a loopback port.
 */
@SpringBootTest
@AutoConfigureMockMvc
class AiJobsTest {

    /**
     * Started in the static initialiser, so its port exists before the property source below is
     * consulted.
     */
    static final LlmServer LLM = startLlm();
    /**
     * The Endpoint is a fresh temporary directory, shared by the application and the hub test.
     */
    static final String HUB = "Endpoint=file:" + tempDir() + ";SharedAccessKeyName=test;SharedAccessKey=test";

    /**
     * Points the gateway at LLM's chosen port and the event handler at HUB.
     */
    @DynamicPropertySource
    static void llm(DynamicPropertyRegistry registry) {
        registry.add("ai.llm.base-url", () -> "http://127.0.0.1:" + LLM.port());
        registry.add("eventhub.connection-string", () -> HUB);
    }

    /**
     * Static field initialisers cannot throw checked exceptions, so the IOException is rethrown
     * unchecked.
     */
    static String tempDir() {
        try {
            return java.nio.file.Files.createTempDirectory("hub").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static LlmServer startLlm() {
        try {
            // Port 0 takes any free port, and LLM.port() reports the one chosen.
            LlmServer llm = new LlmServer(0);
            llm.start();
            return llm;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterAll
    static void stopLlm() {
        LLM.stop();
    }

    /**
     * Holds one decision sentence and one action sentence with an assignee and a date; several
     * tests expect exactly those counts and quote the decision phrase.
     */
    static final String PAYMENT = "안건: 결제 모듈 설계 검토\n결제 모듈의 장애 복구 방식을 논의했습니다. 결제 모듈은 이중화 구성으로 결정하기로 했습니다. "
            + "이지은님이 2027-01-20까지 설계 문서를 작성하겠습니다.";
    /**
     * A meeting on an unrelated topic, so searches and suggestions can be checked for picking the
     * right meeting.
     */
    static final String MARKETING = "안건: 광고 캠페인\n신규 광고 캠페인 예산과 채널을 검토했습니다. SNS 채널 중심으로 진행하기로 합의했습니다. "
            + "박준호님이 2027-02-03까지 광고 시안을 준비하겠습니다.";

    @Autowired MockMvc mvc;
    @Autowired ObjectMapper objectMapper;

    /**
     * JUnit creates a new instance per test method, so each test gets its own suffix.
     */
    final String run = UUID.randomUUID().toString().substring(0, 8);

    ResultActions postJson(String uri, Object body) throws Exception {
        return mvc.perform(post(uri).header("X-User-Id", "kim").header("X-User-Name", "Kim")
                .contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
    }

    /**
     * Returns the envelope's data node; if there is none it returns null, and the next get()
     * throws NullPointerException.
     */
    JsonNode data(ResultActions result) throws Exception {
        return objectMapper.readTree(result.andReturn().getResponse().getContentAsString()).get("data");
    }

    /**
     * Writes minutes with minute id MIN-<meetingId> and asserts success, which gives later
     * searches and explanations a meeting to find.
     */
    void process(String meetingId, String text) throws Exception {
        postJson("/api/ai/transcripts/process", Map.of("meetingId", meetingId, "minuteId", "MIN-" + meetingId,
                "transcriptText", text)).andExpect(jsonPath("$.data.success").value(true));
    }

    @Test
    void processedTranscriptsAreWrittenAsMinutesAndFoundByTheRelatedSearch() throws Exception {
        JsonNode written = data(postJson("/api/ai/transcripts/process", Map.of("meetingId", "P-" + run, "transcriptText", PAYMENT)));
        // Both counts come from PAYMENT's single decision sentence and single action sentence.
        assertThat(written.get("result").get("decisionItemCount").asInt()).isEqualTo(1);
        assertThat(written.get("result").get("actionItemCount").asInt()).isEqualTo(1);
        assertThat(written.get("result").get("meetingSummary").asText()).contains("장애 복구");
        process("M-" + run, MARKETING);

        // X-run was never processed, so no written meeting is excluded as the source and every one
        // of them is a candidate.
        JsonNode related = data(mvc.perform(get("/api/ai/transcripts/X-" + run + "/related").param("query", "광고 캠페인 " + run)));
        assertThat(related.get("relatedMinutes").get("items").get(0).get("meetingId").asText()).isEqualTo("M-" + run);
        JsonNode one = data(mvc.perform(get("/api/ai/transcripts/X-" + run + "/related").param("query", "결제 모듈 설계").param("limit", "1")));
        assertThat(one.get("relatedMinutes").get("items")).hasSize(1);
        // totalFound can exceed the items returned, since limit caps only the list.
        assertThat(one.get("totalFound").asInt()).isGreaterThanOrEqualTo(1);
        assertThat(one.get("relatedMinutes").get("items").get(0).get("relevanceScore").asDouble()).isBetween(0.0, 1.0);
        // Searching from P-run's own path must leave P-run out, even though its text matches the
        // query.
        JsonNode others = data(mvc.perform(get("/api/ai/transcripts/P-" + run + "/related").param("query", "결제 모듈 설계")));
        assertThat(others.get("relatedMinutes").get("items").findValuesAsText("meetingId")).doesNotContain("P-" + run);
        postJson("/api/ai/transcripts/process", Map.of("meetingId", "E-" + run, "transcriptText", "")).andExpect(status().isBadRequest());
    }

    @Test
    void detectFindsGlossaryTermsWithTheirOffsetsOnce() throws Exception {
        String text = "이번 스프린트에서 API 배포를 다룹니다. RAPID 와 api 는 다릅니다 " + run;
        JsonNode found = data(postJson("/api/ai/terms/detect", Map.of("text", text)));
        assertThat(found.get("totalFound").asInt()).isEqualTo(3);
        // The offsets are used as substring bounds, so endIndex is exclusive.
        JsonNode api = found.get("highlights").get(1);
        assertThat(text.substring(api.get("startIndex").asInt(), api.get("endIndex").asInt())).isEqualTo("API");
        assertThat(found.get("termMap").get("API").get("occurrences").asInt()).isEqualTo(2);
        assertThat(found.get("cached").asBoolean()).isFalse();
        assertThat(data(postJson("/api/ai/terms/detect", Map.of("text", text))).get("cached").asBoolean()).isTrue();
        postJson("/api/ai/terms/detect", Map.of("text", " ")).andExpect(status().isBadRequest());
    }

    @Test
    void explainUsesTheMeetingsOwnSentences() throws Exception {
        process("T-" + run, PAYMENT);
        JsonNode explained = data(mvc.perform(get("/api/ai/terms/이중화/explain").param("meetingId", "T-" + run)));
        assertThat(explained.get("termId").asText()).isEqualTo("T007");
        assertThat(explained.get("explanation").get("source").asText()).isEqualTo("LLM");
        assertThat(explained.get("explanation").get("contextualMeaning").asText()).contains("이중화 구성으로 결정");
        assertThat(explained.get("multilingualAvailable").asBoolean()).isTrue();
        // When a context parameter is given, that sentence is expected in the contextual meaning.
        JsonNode unknown = data(mvc.perform(get("/api/ai/terms/기타용어/explain").param("meetingId", "T-" + run)
                .param("context", "기타용어 를 새로 정의했습니다.")));
        assertThat(unknown.get("explanation").get("contextualMeaning").asText()).contains("기타용어 를 새로 정의했습니다");
    }

    @Test
    void summarySuggestionsAndTodosFollowTheTextSent() throws Exception {
        String summary = data(postJson("/api/ai/sections/S1/regenerate-summary", Map.of("sectionTitle", "논의",
                "content", "배포 일정을 논의했다. 배포는 1월이 유력하다. 점심 메뉴도 이야기했다."))).get("aiSummary").asText();
        assertThat(summary).contains("배포");
        String other = data(postJson("/api/ai/sections/S1/regenerate-summary", Map.of("content", "보안 점검 범위를 정했다. 보안 점검은 외부 업체가 맡는다.")))
                .get("aiSummary").asText();
        assertThat(other).contains("보안").isNotEqualTo(summary);

        JsonNode decision = data(postJson("/api/ai/suggestions/decision", Map.of("assemblyItem", "배포",
                "currentTranscript", "배포는 1월 10일로 확정했습니다. 최지훈님이 2027-01-08까지 체크리스트를 준비하겠습니다."))).get("decisionSuggestions");
        // decisions and actionItems arrive as JSON arrays because of @JsonRawValue, so get(0)
        // works.
        assertThat(decision.get("decisions").get(0).asText()).contains("확정");
        assertThat(decision.get("actionItems").get(0).get("assigneeName").asText()).isEqualTo("최지훈");

        process("D-" + run, PAYMENT);
        process("R-" + run, MARKETING);
        JsonNode discussion = data(postJson("/api/ai/suggestions/discussion", Map.of("meetingId", "D-" + run,
                "assemblyItem", "결제 모듈 보안 점검", "relatedMeetingId", "R-" + run))).get("discussionSuggestions");
        // The main minutes must take 보안 from the agenda item yet leave out 결제, while the related
        // minutes carry meeting R's action item.
        assertThat(discussion.get("mainMinutes").asText()).contains("보안").doesNotContain("결제");
        assertThat(discussion.get("relatedMinutes").toString()).contains("광고 시안");

        JsonNode todos = data(postJson("/api/ai/todos/extract", Map.of("text", "김민수님이 2027-01-15까지 예산안을 긴급히 작성해야 합니다. 다음 회의는 금요일입니다.")));
        // Only the first sentence names an assignee and a date, so one to-do is expected, and its
        // urgent wording gives HIGH priority.
        assertThat(todos.get("totalTodos").asInt()).isEqualTo(1);
        assertThat(todos.get("extractedTodos").get(0).get("assigneeName").asText()).isEqualTo("김민수");
        assertThat(todos.get("extractedTodos").get(0).get("dueDate").asText()).isEqualTo("2027-01-15");
        assertThat(todos.get("extractedTodos").get(0).get("priority").asText()).isEqualTo("HIGH");
    }

    @Test
    void minutesAnalysisAnswersTheMeetingServicesContractFromTheText() throws Exception {
        String minutesId = "MIN-A-" + run;
        JsonNode analysis = objectMapper.readTree(postJson("/api/v1/analysis/minutes", Map.of("minutesId", minutesId,
                "content", "제목: 결제 회의\n" + PAYMENT, "analysisType", "COMPREHENSIVE")).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString());
        assertThat(analysis.get("minutesId").asText()).isEqualTo(minutesId);
        assertThat(analysis.get("result").get("decisions").get(0).get("content").asText()).contains("이중화 구성으로 결정");
        assertThat(analysis.get("result").get("keyPoints").findValuesAsText("category")).contains("ACTION");
        assertThat(analysis.get("result").get("keywords").toString()).contains("결제");
        assertThat(analysis.get("result").get("qualityScore").asInt()).isBetween(1, 100);
        // Status reads COMPLETED after a successful analysis and NOT_FOUND for an id never
        // analysed.
        mvc.perform(get("/api/v1/analysis/status/" + minutesId)).andExpect(jsonPath("$.status").value("COMPLETED"));
        mvc.perform(get("/api/v1/analysis/status/none-" + run)).andExpect(jsonPath("$.status").value("NOT_FOUND"));
        // A missing minutesId and blank content each get 400 from the controller's own check.
        postJson("/api/v1/analysis/minutes", Map.of("content", PAYMENT)).andExpect(status().isBadRequest());
        postJson("/api/v1/analysis/minutes", Map.of("minutesId", minutesId, "content", " ")).andExpect(status().isBadRequest());
    }

    @Test
    void anAnalysisRequestOnTheHubIsAnsweredWithACompletedEvent() throws Exception {
        java.util.concurrent.BlockingQueue<JsonNode> completed = new java.util.concurrent.LinkedBlockingQueue<>();
        // The listener keeps only bodies typed MINUTES_ANALYSIS_COMPLETED.
        com.azure.messaging.eventhubs.EventProcessorClient listener = new com.azure.messaging.eventhubs.EventProcessorClientBuilder()
                .connectionString(HUB, "hgzero-events").consumerGroup("test-" + run)
                .checkpointStore(new com.azure.messaging.eventhubs.checkpointstore.blob.BlobCheckpointStore(null))
                .processEvent(context -> {
                    if ("MINUTES_ANALYSIS_COMPLETED".equals(context.getEventData().getProperties().get("type"))) {
                        try {
                            completed.add(objectMapper.readTree(context.getEventData().getBodyAsString()));
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                })
                .processError(context -> { }).buildEventProcessorClient();
        listener.start();
        com.azure.messaging.eventhubs.EventHubProducerClient producer = new com.azure.messaging.eventhubs.EventHubClientBuilder()
                .connectionString(HUB, "hgzero-events").buildProducerClient();
        // The request carries MARKETING, so its decisions should include the agreement sentence.
        for (Object[] event : new Object[][] {{"MEETING_STARTED", Map.of("meetingId", "M-" + run)},
                {"MINUTES_ANALYSIS_REQUEST", com.evdalio.hgzero.common.event.MinutesAnalysisRequestEvent.create(
                        "MIN-E-" + run, "E-" + run, "kim", "Kim", "제목: 광고 회의\n" + MARKETING, null)}}) {
            com.azure.messaging.eventhubs.EventData data = new com.azure.messaging.eventhubs.EventData(objectMapper.writeValueAsString(event[1]));
            data.getProperties().put("type", event[0]);
            // Without options the batch has no partition key, so the hub picks the partition.
            com.azure.messaging.eventhubs.EventDataBatch batch = producer.createBatch();
            batch.tryAdd(data);
            producer.send(batch);
        }
        // Waits up to 10 seconds; on timeout poll returns null and the next assertion throws
        // NullPointerException.
        JsonNode event = completed.poll(10, java.util.concurrent.TimeUnit.SECONDS);
        listener.stop();
        assertThat(event.get("minutesId").asText()).isEqualTo("MIN-E-" + run);
        assertThat(event.get("status").asText()).isEqualTo("COMPLETED");
        assertThat(event.get("result").get("decisions").get(0).asText()).contains("합의");
        assertThat(event.get("result").get("relatedMinutesIds").isArray()).isTrue();
        // An empty second poll shows that MEETING_STARTED produced no completion and that the
        // request was answered only once.
        assertThat(completed.poll(1, java.util.concurrent.TimeUnit.SECONDS)).isNull();
    }
}
