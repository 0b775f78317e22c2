/*
 * Handles POST /api/ai/sections/{sectionId}/regenerate-summary. The section ID comes from the
 * path, and the title, content and minute ID come from a validated JSON body; together they form a
 * SectionSummaryInput for one call to the section summary use case. Only the new summary text and
 * its timestamp are returned, wrapped in ApiResponse.success, and the controller stores nothing
 * itself.
 */
package com.evdalio.hgzero.ai.infra.controller;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.validation.Valid;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.evdalio.hgzero.common.dto.ApiResponse;
import com.evdalio.hgzero.ai.infra.dto.request.SectionSummaryRequest;
import com.evdalio.hgzero.ai.infra.dto.response.SectionSummaryResponse;
import com.evdalio.hgzero.ai.biz.usecase.SectionSummaryUseCase;

/**
 * 섹션 AI 요약 REST API
 *
 * <p>사용자가 편집 중인 섹션의 AI 요약을 재생성합니다.</p>
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/sections")
@RequiredArgsConstructor
@Tag(name = "Section", description = "섹션 AI 요약 재생성 API")
public class SectionController {

    /**
     * A final field filled by the Lombok constructor; all summary generation happens behind it.
     */
    private final SectionSummaryUseCase sectionSummaryUseCase;

    /**
     * 섹션 AI 요약 재생성
     *
     * <p>섹션의 현재 content를 기반으로 새로운 AI 요약을 생성합니다.</p>
     *
     * @param sectionId 섹션 ID
     * @param request 재생성 요청
     * @return 생성된 AI 요약
     */
    @PostMapping("/{sectionId}/regenerate-summary")
    @Operation(summary = "섹션 AI 요약 재생성", description = "사용자가 작성한 섹션 내용을 기반으로 AI 요약을 재생성합니다")
    public ResponseEntity<ApiResponse<SectionSummaryResponse>> regenerateSummary(
            @PathVariable String sectionId,
            @Valid @RequestBody SectionSummaryRequest request
    ) {
        // Because the body is marked @Valid, bean validation runs before this method, so a body
        // that breaks its constraints never reaches this log or the use case.
        log.info("섹션 AI 요약 재생성 요청 - sectionId={}, title={}",
                sectionId, request.getSectionTitle());

        // Use Case 실행
        SectionSummaryUseCase.SectionSummaryInput input =
                SectionSummaryUseCase.SectionSummaryInput.builder()
                        .sectionId(sectionId)
                        .sectionTitle(request.getSectionTitle())
                        .content(request.getContent())
                        .minuteId(request.getMinuteId())
                        .build();

        // The call is synchronous, so the response is built only after the use case has returned a
        // summary.
        SectionSummaryUseCase.SectionSummaryOutput summary = sectionSummaryUseCase.execute(input);

        // DTO 변환
        SectionSummaryResponse response = new SectionSummaryResponse();
        // The response carries only the summary and its timestamp and does not echo the section ID
        // back, so callers match the reply to the section they posted.
        response.setAiSummary(summary.getAiSummary());
        response.setLastAiSummaryAt(summary.getLastAiSummaryAt());

        // The logged ID is the one the use case returns, not the path variable, and calling length
        // requires getAiSummary to be non-null.
        log.info("섹션 AI 요약 재생성 완료 - sectionId={}, summaryLength={}",
                summary.getSectionId(),
                summary.getAiSummary().length());

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
