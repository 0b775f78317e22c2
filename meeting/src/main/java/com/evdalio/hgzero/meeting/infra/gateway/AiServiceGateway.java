/*
 * Fetches an AI analysis of meeting minutes with a cache-aside flow. getAiAnalysis asks
 * CacheService first, calls the AI service over HTTP through RestTemplate only on a miss, and
 * stores a successful result back in the cache. getAnalysisStatus asks the same service for
 * progress, and evictAiAnalysisCache removes a cached result. Every Exception from the cache or
 * the remote call is logged and turned into an empty Optional, the string UNKNOWN or nothing, so
 * none reaches the caller.
 */
package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.common.dto.AiAnalysisDTO;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;

import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * AI 분석 서비스 연동 게이트웨이
 * 회의록 분석 및 AI 기반 서비스 연동
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class AiServiceGateway {

    private final CacheService cacheService;
    private final RestTemplate restTemplate;

    /**
     * The request paths are appended directly to this base, so a trailing slash in the configured
     * value would put a double slash into every URL.
     */
    @Value("${ai.service.base-url:http://ai:8080}")
    private String aiServiceBaseUrl;

    @Value("${ai.service.timeout-ms:5000}")
    private int timeoutMs;

    /**
     * 회의록 AI 분석 수행
     * 캐시를 먼저 조회하고, 없으면 AI 분석 요청하여 결과 반환
     *
     * @param minutesId 회의록 ID
     * @param content 회의록 내용
     * @return AI 분석 결과
     */
    public Optional<AiAnalysisDTO> getAiAnalysis(String minutesId, String content) {
        try {
            // 1. 캐시된 결과 확인
            Optional<AiAnalysisDTO> cachedResult = getCachedAiAnalysis(minutesId);
            // A hit returns without calling the AI service, so a stored result is served until it
            // is evicted.
            if (cachedResult.isPresent()) {
                log.debug("AI 분석 결과 캐시 히트 - minutesId: {}", minutesId);
                return cachedResult;
            }

            log.debug("AI 분석 결과 캐시 미스, AI 서비스 호출 - minutesId: {}", minutesId);

            // 2. AI 서비스에 분석 요청
            Optional<AiAnalysisDTO> analysisResult = requestAiAnalysis(minutesId, content);

            // 3. 분석 결과 캐시 저장
            if (analysisResult.isPresent()) {
                // Only a present result is cached, so a failed or non-200 call is tried again on
                // the next request instead of being remembered.
                cacheAiAnalysis(minutesId, analysisResult.get());
            }

            return analysisResult;

        } catch (Exception e) {
            log.error("AI 분석 요청 실패 - minutesId: {}", minutesId, e);
            // Callers get the same empty Optional for a failure as for a call that returned no
            // result, so they cannot tell the two cases apart.
            return Optional.empty();
        }
    }

    /**
     * 캐시된 AI 분석 결과 조회
     */
    private Optional<AiAnalysisDTO> getCachedAiAnalysis(String minutesId) {
        try {
            // Cache Service를 사용하여 AI 분석 결과 조회
            return cacheService.getAiAnalysis(minutesId);

        } catch (Exception e) {
            log.warn("AI 분석 캐시 조회 실패 - minutesId: {}", minutesId, e);
            // A cache read error counts as a miss, so getAiAnalysis goes on to the AI service
            // instead of failing.
            return Optional.empty();
        }
    }

    /**
     * AI 서비스에 분석 요청
     */
    private Optional<AiAnalysisDTO> requestAiAnalysis(String minutesId, String content) {
        try {
            // AI 서비스 요청 헤더 설정
            HttpHeaders headers = new HttpHeaders();
            headers.setContentType(MediaType.APPLICATION_JSON);
            headers.add("X-Request-Source", "meeting-service");
            headers.add("X-Minutes-Id", minutesId);

            // AI 분석 요청 본문
            Map<String, Object> requestBody = Map.of(
                "minutesId", minutesId,
                "content", content,
                "analysisType", "COMPREHENSIVE", // COMPREHENSIVE 분석 타입
                "features", new String[]{"KEY_POINTS", "KEYWORDS", "DECISIONS", "SUMMARY", "RELATED_MINUTES"}
            );

            // Map.of rejects null values, so a null minutesId or content throws
            // NullPointerException before this line, and the catch below turns that into an empty
            // Optional.
            HttpEntity<Map<String, Object>> request = new HttpEntity<>(requestBody, headers);

            // AI 서비스 호출
            String aiAnalysisUrl = aiServiceBaseUrl + "/api/v1/analysis/minutes";

            ResponseEntity<AiAnalysisDTO> response = restTemplate.exchange(
                aiAnalysisUrl,
                HttpMethod.POST,
                request,
                AiAnalysisDTO.class
            );

            // Only an exact 200 with a body counts as success, so a 201 or 204 is logged as
            // abnormal and returns empty. With RestTemplate's default error handler, 4xx and 5xx
            // responses throw into the catch below.
            if (response.getStatusCode() == HttpStatus.OK && response.getBody() != null) {
                log.info("AI 분석 완료 - minutesId: {}", minutesId);
                return Optional.of(response.getBody());
            } else {
                log.warn("AI 서비스 응답 비정상 - minutesId: {}, status: {}",
                        minutesId, response.getStatusCode());
                return Optional.empty();
            }

        } catch (Exception e) {
            log.error("AI 서비스 호출 실패 - minutesId: {}, error: {}", minutesId, e.getMessage(), e);
            return Optional.empty();
        }
    }

    /**
     * AI 분석 결과 캐시 저장
     */
    private void cacheAiAnalysis(String minutesId, AiAnalysisDTO analysisResult) {
        try {
            // Cache Service를 사용하여 AI 분석 결과 캐시 저장
            cacheService.cacheAiAnalysis(minutesId, analysisResult);

            log.debug("AI 분석 결과 캐시 저장 완료 - minutesId: {}", minutesId);

        } catch (Exception e) {
            // A failed write is only logged; getAiAnalysis still returns the fresh result, and the
            // next call requests it again.
            log.warn("AI 분석 결과 캐시 저장 실패 - minutesId: {}", minutesId, e);
        }
    }

    /**
     * AI 분석 진행 상태 조회
     */
    public String getAnalysisStatus(String minutesId) {
        try {
            // minutesId is appended to the path without encoding; for example, ID m-1 gives the
            // path /api/v1/analysis/status/m-1 under the base URL.
            String statusUrl = aiServiceBaseUrl + "/api/v1/analysis/status/" + minutesId;

            HttpHeaders headers = new HttpHeaders();
            headers.add("X-Request-Source", "meeting-service");

            HttpEntity<Void> request = new HttpEntity<>(headers);

            ResponseEntity<Map> response = restTemplate.exchange(
                statusUrl,
                HttpMethod.GET,
                request,
                Map.class
            );

            if (response.getStatusCode() == HttpStatus.OK && response.getBody() != null) {
                // Returns the body's status entry as it is. A body without that key gives null,
                // not UNKNOWN, while a non-string value throws ClassCastException, which the catch
                // turns into UNKNOWN.
                return (String) response.getBody().get("status");
            }

            return "UNKNOWN";

        } catch (Exception e) {
            log.warn("AI 분석 상태 조회 실패 - minutesId: {}", minutesId, e);
            return "UNKNOWN";
        }
    }

    /**
     * AI 분석 결과 캐시 무효화
     */
    public void evictAiAnalysisCache(String minutesId) {
        try {
            cacheService.evictAiAnalysisCache(minutesId);
            log.debug("AI 분석 캐시 무효화 완료 - minutesId: {}", minutesId);

        } catch (Exception e) {
            // A failed eviction is only logged, so the old analysis can stay cached and
            // getAiAnalysis keeps serving it.
            log.warn("AI 분석 캐시 무효화 실패 - minutesId: {}", minutesId, e);
        }
    }
}
