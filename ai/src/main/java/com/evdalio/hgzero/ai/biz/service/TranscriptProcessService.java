/*
 * Sends transcripts and minutes text to the language model and maps its JSON answers into full
 * minutes, section summaries and extracted to-dos. Minutes generation adds the latest indexed
 * minutes of the reference meetings to the prompt, then indexes the new minutes under their
 * meeting so later searches and suggestions see them. The json and strings helpers are shared with
 * the analysis and suggestion services. Only minutes generation turns runtime failures into a
 * result; section summaries and to-do extraction let exceptions propagate.
 */
package com.evdalio.hgzero.ai.biz.service;

import com.evdalio.hgzero.ai.biz.domain.ExtractedTodo;
import com.evdalio.hgzero.ai.biz.domain.ProcessedTranscript;
import com.evdalio.hgzero.ai.biz.usecase.SectionSummaryUseCase;
import com.evdalio.hgzero.ai.biz.usecase.TodoExtractionUseCase;
import com.evdalio.hgzero.ai.biz.usecase.TranscriptProcessUseCase;
import com.evdalio.hgzero.ai.biz.usecase.out.LlmPort;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 * 전사문으로 회의록 작성 (색인에 보관), 섹션 요약, Todo 추출: 언어 작업은 LlmPort 에 맡긴다
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class TranscriptProcessService implements TranscriptProcessUseCase, SectionSummaryUseCase, TodoExtractionUseCase {

    private final LlmPort llm;
    private final MinutesIndex minutesIndex;
    private final ObjectMapper objectMapper;

    @Override
    public ProcessedTranscript execute(TranscriptProcessInput input) {
        try {
            StringBuilder references = new StringBuilder();
            // A null reference list is treated as empty, and reference meetings with nothing
            // indexed add nothing.
            for (String meetingId : input.getReferenceMeetingIds() != null ? input.getReferenceMeetingIds() : List.<String>of()) {
                minutesIndex.latestOfMeeting(meetingId).ifPresent(e -> references.append(e.title()).append(": ").append(e.text()).append('\n'));
            }
            // Reference text is appended to the instruction only when at least one reference was
            // found.
            JsonNode minutes = json(llm.complete(LlmPort.LlmTask.TRANSCRIPT_MINUTES,
                    "회의 전사문으로 회의록을 작성하세요 (회의 유형 " + input.getMeetingTypeSeq() + ", 작성 방식 " + input.getWriteMethod()
                            + ", 요청일 " + input.getRequestDate() + "). JSON {summary, agendaItems, discussionItems, decisionItems, actionItems}"
                            + (references.length() > 0 ? "\n참고 회의록:\n" + references : ""),
                    input.getTranscriptText()));
            List<String> agenda = strings(minutes.path("agendaItems"));
            // Without a minute id a random UUID is used, so each such call adds a new index entry
            // instead of replacing one.
            String minuteId = input.getMinuteId() != null ? input.getMinuteId() : UUID.randomUUID().toString();
            LocalDate date = input.getRequestDate() != null ? input.getRequestDate() : LocalDate.now();
            // The index stores the raw transcript, titled by the first agenda item or else the
            // summary. Its date is the request date, or today, at the current time of day.
            minutesIndex.put(new MinutesIndex.Entry(minuteId, input.getMeetingId(),
                    agenda.isEmpty() ? minutes.path("summary").asText() : agenda.get(0), input.getTranscriptText(),
                    date.atTime(LocalDateTime.now().toLocalTime())));
            return ProcessedTranscript.builder()
                    .success(true)
                    .resultMessage("회의록이 작성되었습니다")
                    .meetingId(input.getMeetingId())
                    .minuteId(minuteId)
                    .meetingSummary(minutes.path("summary").asText())
                    .agendaItems(agenda)
                    .discussionItems(strings(minutes.path("discussionItems")))
                    .decisionItems(strings(minutes.path("decisionItems")))
                    .actionItems(strings(minutes.path("actionItems")))
                    .build();
        } catch (RuntimeException e) {
            // Any runtime failure, including a non-JSON answer, becomes success=false with the
            // exception message. A failure before the put leaves the index unchanged.
            log.warn("회의록 작성 실패 - meetingId={}", input.getMeetingId(), e);
            return ProcessedTranscript.builder().success(false).resultMessage(e.getMessage())
                    .meetingId(input.getMeetingId()).minuteId(input.getMinuteId()).build();
        }
    }

    @Override
    public SectionSummaryOutput execute(SectionSummaryInput input) {
        // A missing summary field yields an empty aiSummary rather than an error.
        JsonNode summary = json(llm.complete(LlmPort.LlmTask.SECTION_SUMMARY,
                "회의록 섹션 '" + input.getSectionTitle() + "'을 요약하세요. JSON {summary}", input.getContent()));
        return SectionSummaryOutput.builder().sectionId(input.getSectionId()).aiSummary(summary.path("summary").asText())
                .lastAiSummaryAt(LocalDateTime.now()).build();
    }

    @Override
    public TodoExtractionOutput execute(TodoExtractionInput input) {
        JsonNode answer = json(llm.complete(LlmPort.LlmTask.TODO_EXTRACTION,
                "텍스트에서 할 일을 찾으세요. JSON {todos: [{content, assigneeName, dueDate, priority, sourceText}]}", input.getText()));
        List<ExtractedTodo> todos = new ArrayList<>();
        for (JsonNode todo : answer.path("todos")) {
            // A textual dueDate must be an ISO date such as 2024-03-01. Any other text makes
            // LocalDate.parse throw DateTimeParseException, which fails the whole extraction.
            todos.add(ExtractedTodo.builder()
                    .content(todo.path("content").asText())
                    .assigneeName(todo.path("assigneeName").isTextual() ? todo.path("assigneeName").asText() : null)
                    .dueDate(todo.path("dueDate").isTextual() ? LocalDate.parse(todo.path("dueDate").asText()) : null)
                    .priority(todo.path("priority").asText("MEDIUM"))
                    .sourceText(todo.path("sourceText").asText())
                    .build());
        }
        return TodoExtractionOutput.builder().totalTodos(todos.size()).extractedTodos(todos).build();
    }

    /**
     * Parse errors are rewrapped as UncheckedIOException so callers can treat a non-JSON answer as
     * a runtime failure.
     */
    JsonNode json(String text) {
        try {
            return objectMapper.readTree(text);
        } catch (IOException e) {
            throw new UncheckedIOException("언어 모델 응답이 JSON 이 아닙니다", e);
        }
    }

    /**
     * An array yields each element's text, a missing or text node yields an empty list, and an
     * object yields the text of its field values.
     */
    static List<String> strings(JsonNode array) {
        List<String> values = new ArrayList<>();
        array.forEach(node -> values.add(node.asText()));
        return values;
    }
}
