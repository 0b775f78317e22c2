/*
 * Serves minutes analysis to the meeting service as plain JSON: POST takes an untyped map, checks
 * minutesId and content, and hands them to MinutesAnalysisService with no meeting id, while GET
 * returns the service's status string for a minutes id.
 */
package com.evdalio.hgzero.ai.infra.controller;

import com.evdalio.hgzero.ai.biz.service.MinutesAnalysisService;
import com.evdalio.hgzero.common.dto.AiAnalysisDTO;

import java.util.Map;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 회의록 분석 API (회의 서비스 AiServiceGateway 가 호출): ApiResponse 없이 AiAnalysisDTO 그대로 응답
 */
@Slf4j
@RestController
@RequestMapping("/api/v1/analysis")
@RequiredArgsConstructor
public class AnalysisController {

    private final MinutesAnalysisService minutesAnalysisService;

    @PostMapping("/minutes")
    public ResponseEntity<AiAnalysisDTO> analyzeMinutes(@RequestBody Map<String, Object> request) {
        String minutesId = (String) request.get("minutesId");
        // Objects.toString turns a missing or null content into an empty string, so the blank
        // check below rejects it rather than failing on null.
        String content = Objects.toString(request.get("content"), "");
        log.info("회의록 분석 요청 - minutesId={}, analysisType={}", minutesId, request.get("analysisType"));
        // A blank minutesId or content gets 400 with an empty body; the tests expect this both for
        // a missing id and for content of one space.
        if (minutesId == null || minutesId.isBlank() || content.isBlank()) {
            return ResponseEntity.badRequest().build();
        }
        return ResponseEntity.ok(minutesAnalysisService.analyze(minutesId, null, content));
    }

    @GetMapping("/status/{minutesId}")
    public ResponseEntity<Map<String, String>> getStatus(@PathVariable String minutesId) {
        return ResponseEntity.ok(Map.of("minutesId", minutesId, "status", minutesAnalysisService.status(minutesId)));
    }
}
