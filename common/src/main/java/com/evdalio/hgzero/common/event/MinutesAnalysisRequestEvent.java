/*
 * Represents a request to analyze one set of meeting minutes. Lombok generates getters, both
 * constructors and a builder. The static create factory fills in the fixed type tag, a time-based
 * event ID, the default feature list and NORMAL priority, and copies the caller's minutes,
 * meeting, requester, content and metadata values. requestedAt and timestamp come from two
 * separate LocalDateTime.now() calls, so they may differ by a tiny amount.
 */
package com.evdalio.hgzero.common.event;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 분석 요청 이벤트
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MinutesAnalysisRequestEvent {

    /**
     * 이벤트 타입
     */
    private String eventType;

    /**
     * 이벤트 ID (analysis-{minutesId}-{timestamp})
     */
    private String eventId;

    /**
     * 회의록 ID
     */
    private String minutesId;

    /**
     * 회의 ID
     */
    private String meetingId;

    /**
     * 요청자 ID
     */
    private String requesterId;

    /**
     * 요청자 이름
     */
    private String requesterName;

    /**
     * 회의록 본문
     */
    private String content;

    /**
     * 분석할 기능 목록
     */
    private String[] features;

    /**
     * 우선순위
     */
    private String priority;

    /**
     * 요청 시간
     */
    private LocalDateTime requestedAt;

    /**
     * 이벤트 발송 시간
     */
    private LocalDateTime timestamp;

    /**
     * 메타데이터
     */
    private MeetingMeta meetingMeta;

    /**
     * 회의록 분석 요청 이벤트 생성
     */
    public static MinutesAnalysisRequestEvent create(String minutesId, String meetingId,
                                                    String requesterId, String requesterName,
                                                    String content, MeetingMeta meetingMeta) {
        // The event ID joins minutesId with epoch milliseconds, so minutesId "m1" at 1700000000000
        // gives "analysis-m1-1700000000000". Each call builds a new features array, so changing
        // one event's array leaves other events unchanged.
        return MinutesAnalysisRequestEvent.builder()
                .eventType("MINUTES_ANALYSIS_REQUEST")
                .eventId("analysis-" + minutesId + "-" + System.currentTimeMillis())
                .minutesId(minutesId)
                .meetingId(meetingId)
                .requesterId(requesterId)
                .requesterName(requesterName)
                .content(content)
                .features(new String[]{"KEY_POINTS", "KEYWORDS", "DECISIONS", "SUMMARY", "RELATED_MINUTES"})
                .priority("NORMAL")
                .requestedAt(LocalDateTime.now())
                .timestamp(LocalDateTime.now())
                .meetingMeta(meetingMeta)
                .build();
    }

    /**
     * 회의 메타데이터
     */
    @Getter
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class MeetingMeta {
        private String title;
        private LocalDateTime meetingDate;
        /**
         * participantCount and participantIds are set separately, and nothing in this class keeps
         * the count equal to the array length.
         */
        private int participantCount;
        private int durationMinutes;
        private String organizerId;
        private String[] participantIds;
    }
}
