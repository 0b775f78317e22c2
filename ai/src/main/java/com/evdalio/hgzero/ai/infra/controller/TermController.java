/*
 * Runs POST /api/ai/terms/detect, which passes the text and the meeting, minute and section IDs
 * from a validated body to the term detection use case. It returns the count, highlights, term map
 * and cached flag that the use case reports, wrapped in ApiResponse.success. It shares the
 * /api/ai/terms base path with the explanation controller, which serves GET /{term}/explain, so
 * the two controllers together cover finding terms in text and explaining a single term.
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
import com.evdalio.hgzero.ai.infra.dto.request.TermDetectionRequest;
import com.evdalio.hgzero.ai.infra.dto.response.TermDetectionResponse;
import com.evdalio.hgzero.ai.biz.usecase.TermDetectionUseCase;

/**
 * 전문용어 감지 REST API
 *
 * <p>회의록 텍스트에서 전문용어를 자동으로 감지합니다.</p>
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/terms")
@RequiredArgsConstructor
@Tag(name = "Term", description = "전문용어 감지 및 설명 API")
public class TermController {

    /**
     * The only collaborator, injected through the generated constructor.
     */
    private final TermDetectionUseCase termDetectionUseCase;

    /**
     * 전문용어 감지
     *
     * @param request 용어 감지 요청
     * @return 감지된 용어 목록 및 하이라이트 정보
     */
    @PostMapping("/detect")
    @Operation(summary = "전문용어 감지", description = "회의록 텍스트에서 전문용어를 자동으로 감지합니다")
    public ResponseEntity<ApiResponse<TermDetectionResponse>> detectTerms(
            @Valid @RequestBody TermDetectionRequest request
    ) {
        // Calling length on the text means the body must carry non-null text, or the request fails
        // here before detection starts.
        log.info("용어 감지 요청 - meetingId={}, minuteId={}, textLength={}",
                request.getMeetingId(), request.getMinuteId(), request.getText().length());

        // Use Case 실행
        TermDetectionUseCase.TermDetectionInput input =
                TermDetectionUseCase.TermDetectionInput.builder()
                        .text(request.getText())
                        .meetingId(request.getMeetingId())
                        .minuteId(request.getMinuteId())
                        .sectionId(request.getSectionId())
                        .build();

        // The result is mapped field by field, so adding a field to the response needs a matching
        // setter call below.
        TermDetectionUseCase.TermDetectionResult result =
                termDetectionUseCase.execute(input);

        // Response DTO 변환
        TermDetectionResponse response = new TermDetectionResponse();
        response.setTotalFound(result.getTotalFound());
        response.setHighlights(result.getHighlights());
        response.setTermMap(result.getTermMap());
        response.setCached(result.isCached());

        // Logging the count and the cached flag together makes it visible, per request, whether
        // the use case reported a cached result.
        log.info("용어 감지 응답 - detected={}, cached={}",
                result.getTotalFound(), result.isCached());

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
