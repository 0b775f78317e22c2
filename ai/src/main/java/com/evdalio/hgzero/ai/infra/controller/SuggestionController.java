/*
 * Provides two POST endpoints under /api/ai/suggestions that share one SuggestionUseCase.
 * Discussion suggestions are built from the meeting ID, agenda item, start time and a related
 * meeting ID. Decision suggestions use the same first three fields plus the current transcript.
 * Each handler builds its input, receives a Suggestion domain object and hands it to a static from
 * method on the matching DTO before wrapping the result in ApiResponse.success. The two flows
 * differ only in the input fields they send and the Suggestion fields they log.
 */
package com.evdalio.hgzero.ai.infra.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.ai.biz.domain.Suggestion;
import com.evdalio.hgzero.ai.infra.dto.common.DecisionSuggestionDto;
import com.evdalio.hgzero.ai.infra.dto.common.DiscussionSuggestionDto;
import com.evdalio.hgzero.ai.infra.dto.request.DecisionSuggestionRequest;
import com.evdalio.hgzero.ai.infra.dto.response.DecisionSuggestionResponse;
import com.evdalio.hgzero.ai.infra.dto.request.DiscussionSuggestionRequest;
import com.evdalio.hgzero.ai.infra.dto.response.DiscussionSuggestionResponse;
import com.evdalio.hgzero.ai.biz.usecase.SuggestionUseCase;

/**
 * 논의사항/결정사항 제안 REST API
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/suggestions")
@RequiredArgsConstructor
@Tag(name = "Suggestion", description = "논의사항/결정사항 제안 API")
public class SuggestionController {

    /**
     * Both handlers use this field, which is filled by Lombok constructor injection.
     */
    private final SuggestionUseCase suggestionUseCase;

    /**
     * 논의사항 제안
     *
     * @param request 논의사항 제안 요청
     * @return 논의사항 제안 응답
     */
    @PostMapping("/discussion")
    @Operation(summary = "논의사항 제안", description = "현재 회의 진행 상황을 분석하여 추가로 논의하면 좋을 주제를 제안합니다")
    public ResponseEntity<ApiResponse<DiscussionSuggestionResponse>> suggestDiscussion(
            @Valid @RequestBody DiscussionSuggestionRequest request
    ) {
        // Because of @Valid, the request body has already passed bean validation when this line
        // runs.
        log.info("논의사항 제안 요청 - meetingId={}, assemblyItem={}",
                request.getMeetingId(), request.getAssemblyItem());

        // Use Case 실행
        SuggestionUseCase.DiscussionSuggestionInput input =
                SuggestionUseCase.DiscussionSuggestionInput.builder()
                        .meetingId(request.getMeetingId())
                        .assemblyItem(request.getAssemblyItem())
                        .startedAt(request.getStartedAt())
                        .relatedMeetingId(request.getRelatedMeetingId())
                        .build();

        // Both endpoints get the same Suggestion type back, and which of its fields are filled
        // depends on whether generateDiscussion or generateDecision produced it.
        Suggestion suggestion = suggestionUseCase.generateDiscussion(input);

        // DTO 변환
        DiscussionSuggestionResponse response = new DiscussionSuggestionResponse();
        // DiscussionSuggestionDto.from does the domain-to-DTO mapping, so the shape of the
        // response payload is decided there rather than here.
        response.setDiscussionSuggestions(DiscussionSuggestionDto.from(suggestion));

        // Every logged value is guarded against null so that logging cannot fail on a partial
        // suggestion: a null relatedMinutes list logs 0, a list of three logs 3, and a null
        // mainMinutes or extra logs no.
        log.info("논의사항 제안 완료 - mainMinutes={}, relatedMinutes={}, extra={}",
                suggestion.getMainMinutes() != null ? "yes" : "no",
                suggestion.getRelatedMinutes() != null && !suggestion.getRelatedMinutes().isEmpty() ? suggestion.getRelatedMinutes().size() : 0,
                suggestion.getExtra() != null ? "yes" : "no");

        return ResponseEntity.ok(ApiResponse.success(response));
    }

    /**
     * 결정사항 제안
     *
     * @param request 결정사항 제안 요청
     * @return 결정사항 제안 응답
     */
    @PostMapping("/decision")
    @Operation(summary = "결정사항 제안", description = "회의록 텍스트에서 결정사항 패턴을 감지하여 제안합니다")
    public ResponseEntity<ApiResponse<DecisionSuggestionResponse>> suggestDecision(
            @Valid @RequestBody DecisionSuggestionRequest request
    ) {
        // Unlike the discussion input, this one carries the current transcript text in place of a
        // related meeting ID.
        log.info("결정사항 제안 요청 - meetingId={}, assemblyItem={}",
                request.getMeetingId(), request.getAssemblyItem());

        // Use Case 실행
        SuggestionUseCase.DecisionSuggestionInput input =
                SuggestionUseCase.DecisionSuggestionInput.builder()
                        .meetingId(request.getMeetingId())
                        .assemblyItem(request.getAssemblyItem())
                        .startedAt(request.getStartedAt())
                        .currentTranscript(request.getCurrentTranscript())
                        .build();

        Suggestion suggestion = suggestionUseCase.generateDecision(input);

        // DTO 변환
        DecisionSuggestionResponse response = new DecisionSuggestionResponse();
        // DecisionSuggestionDto.from builds this payload from the same Suggestion type that the
        // discussion endpoint uses.
        response.setDecisionSuggestions(DecisionSuggestionDto.from(suggestion));

        // The lengths of the JSON strings are logged rather than their content, and a null string
        // counts as 0; a suggestion with a 120-character decisionsJson and no actionItemsJson logs
        // 120 and 0.
        log.info("결정사항 제안 완료 - restructured={}, decisionsJson length={}, actionItemsJson length={}",
                suggestion.isRestructured(),
                suggestion.getDecisionsJson() != null ? suggestion.getDecisionsJson().length() : 0,
                suggestion.getActionItemsJson() != null ? suggestion.getActionItemsJson().length() : 0);

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
