/*
 * Exposes GET /api/ai/transcripts/{meetingId}/related, which forwards the current meeting ID, a
 * search query and a result limit to the related transcript search use case. A request flows
 * through binding, input building and one use case call, and then its fields go into a
 * RelatedTranscriptsResponse inside ApiResponse.success. It shares its base path with the
 * transcript processing controller, and the two are told apart by HTTP method and sub-path.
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
import com.evdalio.hgzero.ai.biz.usecase.RelatedTranscriptSearchUseCase;
import com.evdalio.hgzero.ai.infra.dto.response.RelatedTranscriptsResponse;

/**
 * 관련 회의록 조회 REST API
 *
 * <p>벡터 유사도 검색을 통해 관련된 회의록을 찾아 반환합니다.</p>
 */
@Slf4j
@RestController
@RequestMapping("/api/ai/transcripts")
@RequiredArgsConstructor
@Tag(name = "Relation", description = "관련 회의록 조회 API")
public class RelationController {

    /**
     * This is the sole dependency and is supplied by constructor injection, so the search itself
     * happens behind it.
     */
    private final RelatedTranscriptSearchUseCase relatedTranscriptSearchUseCase;

    /**
     * 관련 회의록 조회
     *
     * @param meetingId 현재 회의 ID
     * @param query 검색 쿼리
     * @param limit 결과 개수 (기본값: 5)
     * @return 관련 회의록 목록
     */
    @GetMapping("/{meetingId}/related")
    @Operation(summary = "관련 회의록 조회", description = "벡터 유사도 검색을 통해 관련된 회의록을 찾아 반환합니다")
    public ResponseEntity<ApiResponse<RelatedTranscriptsResponse>> findRelatedTranscripts(
            @PathVariable String meetingId,
            @RequestParam String query,
            @RequestParam(defaultValue = "5") int limit
    ) {
        // limit is bound as a primitive int and defaults to 5 when absent; a non-numeric value
        // fails binding, and no range check is made here, so 0 or a negative number reaches the
        // use case unchanged.
        log.info("관련 회의록 조회 요청 - meetingId={}, query={}, limit={}", meetingId, query, limit);

        // Use Case 실행
        RelatedTranscriptSearchUseCase.RelatedTranscriptSearchInput input =
                RelatedTranscriptSearchUseCase.RelatedTranscriptSearchInput.builder()
                        .currentMeetingId(meetingId)
                        .query(query)
                        .limit(limit)
                        .build();

        // The path variable becomes currentMeetingId in the input and marks the meeting the search
        // starts from; query is required, so a request without it never gets this far.
        RelatedTranscriptSearchUseCase.RelatedTranscriptSearchOutput output =
                relatedTranscriptSearchUseCase.execute(input);

        // DTO 변환
        RelatedTranscriptsResponse response = new RelatedTranscriptsResponse();
        response.setTotalFound(output.getTotalFound());
        // The cached flag and totalFound pass through unchanged, and both are logged below so each
        // request's outcome shows up in the logs.
        response.setCached(output.isCached());
        response.setRelatedMinutes(output.getRelatedMinutes());

        log.info("관련 회의록 조회 완료 - found={}, cached={}",
                output.getTotalFound(),
                output.isCached());

        return ResponseEntity.ok(ApiResponse.success(response));
    }
}
