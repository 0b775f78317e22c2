/*
 * Immutable value for one transcribed piece of a recording, created only through the Lombok
 * builder and read through generated getters.
 */
package com.evdalio.hgzero.stt.domain;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 전사 세그먼트 도메인 모델
 */
@Getter
@Builder
@ToString
public class TranscriptSegment {
    
    /**
     * Every field is a reference type, so any field the builder does not set stays null.
     */
    private final String segmentId;
    private final String transcriptId;
    private final String recordingId;
    private final String text;           // 전사된 텍스트
    private final String speakerId;
    private final String speakerName;
    private final Long timestamp;
    private final Double duration;
    private final Double confidence;
    private final Boolean warningFlag;
    private final Integer chunkIndex;    // 청크 순서
    private final LocalDateTime createdAt;
}
