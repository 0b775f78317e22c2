/*
 * Serves a GET endpoint that builds a TermExplanationInput from the term in the URL path, a
 * meeting ID and an optional page context, runs the term explanation use case once, and moves the
 * output's fields onto a TermExplanationResponse wrapped in ApiResponse.success. The controller
 * keeps no state between requests apart from the injected use case.
 */
package com.evdalio.hgzero.ai.infra.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.ai.infra.dto.response.TermExplanationResponse;
import com.evdalio.hgzero.ai.biz.usecase.TermExplanationUseCase;

/**
 * 전문용어 설명 REST API
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/terms")
@RequiredArgsConstructor
@Tag(name = "Term", description = "전문용어 감지 및 설명 API")
public class ExplanationController {

    /**
     * Filled through the Lombok-generated constructor because the field is final; it is the only
     * collaborator and does all of the explanation work.
     */
    private final TermExplanationUseCase termExplanationUseCase;

    /**
     * 맥락 기반 용어 설명
     *
     * @param term 설명할 용어
     * @param meetingId 회의 ID
     * @param context 현재 페이지 맥락 (선택)
     * @return 설명 응답
     */
    @GetMapping("/{term}/explain")
    @Operation(summary = "맥락 기반 용어 설명", description = "전문용어에 대한 맥락 기반 설명을 생성합니다")
    public ResponseEntity<ApiResponse<TermExplanationResponse>> explainTerm(
            @PathVariable String term,
            @RequestParam String meetingId,
            @RequestParam(required = false) String context
    ) {
        log.info("용어 설명 요청 - term={}, meetingId={}", term, meetingId);

        // context is optional, so it reaches the use case as null when the query string omits it;
        // meetingId is required, and Spring rejects a request without it before this method runs.
        TermExplanationUseCase.TermExplanationInput input =
                TermExplanationUseCase.TermExplanationInput.builder()
                        .termText(term)
                        .meetingId(meetingId)
                        .context(context)
                        .build();

        TermExplanationUseCase.TermExplanationOutput output =
                termExplanationUseCase.execute(input);

        // Only five output fields are carried over, and the explanation object goes through as the
        // use case returned it.
        TermExplanationResponse response = new TermExplanationResponse();
        response.setTermId(output.getTermId());
        response.setTermText(output.getTermText());
        response.setExplanation(output.getExplanation());
        response.setRelatedMinutes(output.getRelatedMinutes());
        response.setMultilingualAvailable(output.isMultilingualAvailable());

        // This reads the source from the explanation, so the use case must return a non-null
        // explanation or this line throws NullPointerException after the work is already done.
        log.info("용어 설명 응답 - source={}", output.getExplanation().getSource());

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
