/*
 * Immutable data carriers for the speech-to-text service's speaker identification: a request
 * carrying an audio frame for a recording, and the responses describing identified speakers, their
 * details and per-recording summaries. Lombok generates getters, a builder and toString for each
 * nested class, and since every field is final, values are set only through the builder.
 */
package com.evdalio.hgzero.stt.dto;

import jakarta.validation.constraints.NotBlank;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 화자식별 관련 DTO 클래스
 */
public class SpeakerDto {

    /**
     * 화자식별 요청 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class IdentifyRequest {
        
        /**
         * NotBlank rejects null, empty or whitespace-only values, but only when Bean Validation is
         * actually run on this request.
         */
        @NotBlank(message = "녹음 ID는 필수입니다")
        private final String recordingId;
        
        @NotBlank(message = "오디오 프레임은 필수입니다")
        private final String audioFrame;
        
        /**
         * Carries no constraint, so it may be null if the builder never sets it.
         */
        private final Long timestamp;
    }

    /**
     * 화자식별 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class IdentificationResponse {
        private final String speakerId;
        private final String speakerName;
        private final Double confidence;
        /**
         * Uses the Boolean wrapper, so it stays null unless the builder sets it.
         */
        private final Boolean isNewSpeaker;
        private final String profileId;
    }

    /**
     * 화자 상세 정보 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class DetailResponse {
        private final String speakerId;
        private final String speakerName;
        private final String profileId;
        private final String userId;
        private final Integer totalSegments;
        private final Integer totalDuration;
        private final Double averageConfidence;
        private final LocalDateTime firstAppeared;
        private final LocalDateTime lastAppeared;
    }

    /**
     * 화자 정보 업데이트 요청 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class UpdateRequest {
        private final String speakerName;
        private final String userId;
    }

    /**
     * 녹음별 화자 목록 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class ListResponse {
        private final String recordingId;
        /**
         * Stored independently of the speakers list, so nothing in this class keeps the two in
         * agreement.
         */
        private final Integer speakerCount;
        private final List<SpeakerSummary> speakers;
    }

    /**
     * 화자 요약 정보 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class SpeakerSummary {
        private final String speakerId;
        private final String speakerName;
        private final Integer segmentCount;
        private final Integer totalDuration;
        private final Double speakingRatio;
    }
}
