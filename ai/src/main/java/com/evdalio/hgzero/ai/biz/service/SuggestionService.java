/*
 * Builds prompts for two kinds of suggestion and maps the model's JSON answers into Suggestion.
 * Discussion suggestions combine the agenda item with the latest indexed minutes of the current
 * and related meetings; decision suggestions send the current transcript. Both parse through
 * TranscriptProcessService.json, so a non-JSON answer surfaces as UncheckedIOException.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.domain.Suggestion;
import com.evdalio.hgzero.ai.biz.usecase.SuggestionUseCase;
import com.evdalio.hgzero.ai.biz.usecase.out.LlmPort;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * 논의사항 제안 (현재 회의와 관련 회의의 회의록으로), 결정사항 제안 (현재 전사문으로)
 */
@Service
@RequiredArgsConstructor
public class SuggestionService implements SuggestionUseCase {

    private final LlmPort llm;
    private final MinutesIndex minutesIndex;
    private final TranscriptProcessService transcripts;
    private final ObjectMapper objectMapper;

    @Override
    public Suggestion generateDiscussion(DiscussionSuggestionInput input) {
        // The current meeting's latest minutes are used only when dated at or after startedAt.
        // Without startedAt the latest minutes are used whatever their date, and with none indexed
        // the section is empty.
        String current = minutesIndex.latestOfMeeting(input.getMeetingId())
                .filter(e -> input.getStartedAt() == null || !e.meetingDate().isBefore(input.getStartedAt()))
                .map(MinutesIndex.Entry::text).orElse("");
        // The related meeting's latest minutes are used regardless of date; a null or unknown id
        // gives an empty section.
        String related = minutesIndex.latestOfMeeting(input.getRelatedMeetingId()).map(MinutesIndex.Entry::text).orElse("");
        JsonNode answer = transcripts.json(llm.complete(LlmPort.LlmTask.DISCUSSION_SUGGESTION,
                "안건 중 아직 논의하지 않은 주제와 관련 회의의 미결 사항을 제안하세요. JSON {mainMinutes, relatedMinutes, extra}",
                "### 안건\n" + nullToEmpty(input.getAssemblyItem()) + "\n### 현재 회의\n" + current + "\n### 관련 회의\n" + related));
        // Non-text values such as null, numbers or objects become null rather than their JSON
        // text, and a missing relatedMinutes gives an empty list.
        return Suggestion.builder()
                .mainMinutes(answer.path("mainMinutes").isTextual() ? answer.path("mainMinutes").asText() : null)
                .relatedMinutes(TranscriptProcessService.strings(answer.path("relatedMinutes")))
                .extra(answer.path("extra").isTextual() ? answer.path("extra").asText() : null)
                .build();
    }

    @Override
    public Suggestion generateDecision(DecisionSuggestionInput input) {
        // A null agenda item or transcript is sent as empty text.
        JsonNode answer = transcripts.json(llm.complete(LlmPort.LlmTask.DECISION_SUGGESTION,
                "안건 '" + nullToEmpty(input.getAssemblyItem()) + "'의 결정사항과 액션 아이템을 정리하세요. JSON {decisions, actionItems, restructured}",
                nullToEmpty(input.getCurrentTranscript())));
        try {
            // Non-array decisions or actionItems are stored as '[]', so both JSON texts are always
            // arrays; a missing restructured reads as false.
            return Suggestion.builder()
                    .restructured(answer.path("restructured").asBoolean())
                    .decisionsJson(objectMapper.writeValueAsString(answer.path("decisions").isArray() ? answer.path("decisions") : objectMapper.createArrayNode()))
                    .actionItemsJson(objectMapper.writeValueAsString(answer.path("actionItems").isArray() ? answer.path("actionItems") : objectMapper.createArrayNode()))
                    .build();
        } catch (JsonProcessingException e) {
            // The checked serialisation exception is rethrown unchecked, so callers see a runtime
            // failure.
            throw new UncheckedIOException(e);
        }
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }
}
