/*
 * Holds three immutable speech-to-text segment carriers: a validated creation request, a response
 * that adds a transcript id and warning flag, and a detail view without recording id or flag.
 * Lombok builders are the only way to build them, and getters and toString are generated.
 */
package com.evdalio.hgzero.stt.dto;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * STT 세그먼트 DTO 클래스들
 * 전사 결과 관련 모든 DTO를 통합 관리
 */
public class TranscriptSegmentDto {

    /**
     * STT 결과 생성 요청
     */
    @Getter
    @Builder
    @ToString
    public static class CreateRequest {
        
        /**
         * These constraints are checked only when a Bean Validation validator runs on the object,
         * not by the builder.
         */
        @NotBlank(message = "녹음 ID는 필수입니다")
        private final String recordingId;
        
        @NotBlank(message = "텍스트는 필수입니다")
        private final String text;
        
        @NotBlank(message = "화자 ID는 필수입니다")
        private final String speakerId;
        
        /**
         * There is no constraint here, so speakerName may be null.
         */
        private final String speakerName;
        
        @NotNull(message = "타임스탬프는 필수입니다")
        private final Long timestamp;
        
        /**
         * Zero passes and there is no upper bound.
         */
        @NotNull(message = "발언 시간은 필수입니다")
        @DecimalMin(value = "0.0", message = "발언 시간은 0 이상이어야 합니다")
        private final Double duration;
        
        /**
         * Both bounds are inclusive: 1.0 passes, while 1.01 fails.
         */
        @NotNull(message = "신뢰도는 필수입니다")
        @DecimalMin(value = "0.0", message = "신뢰도는 0 이상이어야 합니다")
        @DecimalMax(value = "1.0", message = "신뢰도는 1 이하여야 합니다")
        private final Double confidence;
        
        /**
         * This field is unconstrained and may be null.
         */
        private final Integer chunkIndex;
    }

    /**
     * STT 결과 응답
     */
    @Getter
    @Builder
    @ToString
    public static class Response {
        
        private final String transcriptId;
        private final String recordingId;
        private final String text;
        private final String speakerId;
        private final String speakerName;
        private final Long timestamp;
        private final Double duration;
        private final Double confidence;
        /**
         * Being a Boolean wrapper, this stays null if the builder never sets it.
         */
        private final Boolean warningFlag;
    }

    /**
     * STT 결과 상세 조회
     */
    @Getter
    @Builder
    @ToString
    public static class Detail {
        
        private final String transcriptId;
        private final String text;
        private final String speakerId;
        private final String speakerName;
        private final Long timestamp;
        private final Double duration;
        private final Double confidence;
    }
}
