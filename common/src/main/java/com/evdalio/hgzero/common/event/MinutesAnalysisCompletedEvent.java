package com.evdalio.hgzero.common.event;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 분석 완료 이벤트
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MinutesAnalysisCompletedEvent {

    /**
     * 이벤트 타입
     */
    private String eventType;

    /**
     * 이벤트 ID
     */
    private String eventId;

    /**
     * 회의록 ID
     */
    private String minutesId;

    /**
     * 분석 ID
     */
    private String analysisId;

    /**
     * 분석 상태 (COMPLETED, FAILED)
     */
    private String status;

    /**
     * 요청자 ID
     */
    private String requesterId;

    /**
     * 분석 완료 시간
     */
    private LocalDateTime completedAt;

    /**
     * 이벤트 발송 시간
     */
    private LocalDateTime timestamp;

    /**
     * 분석 결과
     */
    private AnalysisResult result;

    /**
     * 실패 정보 (실패시만)
     */
    private FailureInfo failure;

    /**
     * 분석 완료 이벤트 생성
     */
    public static MinutesAnalysisCompletedEvent createSuccess(String minutesId, String analysisId,
                                                             String requesterId, AnalysisResult result) {
        // The id is minutesId plus epoch millis, e.g. minutesId "m1" at 1000 ms gives
        // "analysis-completed-m1-1000"; two events for the same minutes in one millisecond get the
        // same id.
        return MinutesAnalysisCompletedEvent.builder()
                .eventType("MINUTES_ANALYSIS_COMPLETED")
                .eventId("analysis-completed-" + minutesId + "-" + System.currentTimeMillis())
                .minutesId(minutesId)
                .analysisId(analysisId)
                .status("COMPLETED")
                .requesterId(requesterId)
                .completedAt(LocalDateTime.now())
                .timestamp(LocalDateTime.now())
                .result(result)
                .build();
    }

    /**
     * 분석 실패 이벤트 생성
     */
    public static MinutesAnalysisCompletedEvent createFailure(String minutesId, String analysisId,
                                                             String requesterId, FailureInfo failure) {
        // Uses the "analysis-failed-" prefix so its id differs from a success event in the same
        // millisecond; result stays null here.
        return MinutesAnalysisCompletedEvent.builder()
                .eventType("MINUTES_ANALYSIS_COMPLETED")
                .eventId("analysis-failed-" + minutesId + "-" + System.currentTimeMillis())
                .minutesId(minutesId)
                .analysisId(analysisId)
                .status("FAILED")
                .requesterId(requesterId)
                .completedAt(LocalDateTime.now())
                .timestamp(LocalDateTime.now())
                .failure(failure)
                .build();
    }

    /**
     * 분석 결과 DTO
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class AnalysisResult {
        // 추출된 핵심 포인트
        private String[] keyPoints;

        // 추출된 키워드
        private String[] keywords;

        // 분석 요약
        private String summary;

        // 결정사항
        private String[] decisions;

        // 관련 회의록 ID 목록
        private String[] relatedMinutesIds;

        // 분석 품질 점수
        private int qualityScore;
    }

    /**
     * 실패 정보 DTO
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class FailureInfo {
        // 오류 코드
        private String errorCode;

        // 오류 메시지
        private String errorMessage;

        // 오류 원인
        private String cause;

        // 재시도 가능 여부
        private boolean retryable;
    }
}
