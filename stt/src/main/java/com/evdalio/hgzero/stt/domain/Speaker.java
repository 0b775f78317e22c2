/*
 * Immutable per-speaker summary linking a speaker to profile and user ids, with segment and
 * duration totals, average confidence and first and last appearance times; Lombok supplies the
 * builder, getters and toString.
 */
package com.evdalio.hgzero.stt.domain;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 화자 도메인
 */
@Getter
@Builder
@ToString
public class Speaker {
    private final String speakerId;
    private final String speakerName;
    private final String profileId;
    private final String userId;
    private final Integer totalSegments;
    private final Integer totalDuration;
    private final Double averageConfidence;
    private final LocalDateTime firstAppeared;
    private final LocalDateTime lastAppeared;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
}
