package com.evdalio.hgzero.stt.domain;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 전사 도메인 모델
 */
@Getter
@Builder
@ToString
public class Transcription {
    
    /**
     * Immutable once built. toString prints fullText in full, and any field the builder leaves
     * unset, such as completedAt, stays null.
     */
    private final String transcriptId;
    private final String recordingId;
    private final String fullText;          // 전체 텍스트
    private final Integer segmentCount;     // 세그먼트 개수
    private final Integer totalDuration;
    private final Double averageConfidence; // 전체 평균 신뢰도
    private final Integer speakerCount;     // 화자 수
    private final LocalDateTime createdAt;
    private final LocalDateTime completedAt;
}
