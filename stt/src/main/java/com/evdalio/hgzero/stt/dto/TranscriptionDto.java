/*
 * Holds immutable request and response shapes for a transcription API: streamed audio chunks,
 * batch job submission, the batch callback, and transcript summaries. Each nested class has only
 * final fields with Lombok-generated builder, getters and toString, so values are fixed when
 * built. The Jakarta constraints reject blank or null fields only when bean validation is run on
 * the object; the builder itself checks nothing.
 */
package com.evdalio.hgzero.stt.dto;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Transcription API 요청/응답 DTO
 */
public class TranscriptionDto {
    
    /**
     * STT 스트림 처리 요청
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class StreamRequest {
        /**
         * Blank covers null, empty and whitespace-only strings; the message is what a validation
         * failure reports for this field.
         */
        @NotBlank(message = "녹음 ID는 필수입니다")
        private final String recordingId;
        
        @NotBlank(message = "오디오 데이터는 필수입니다")
        private final String audioData;
        
        /**
         * Uses NotNull rather than NotBlank because the value is a Long, so zero or negative
         * timestamps still pass.
         */
        @NotNull(message = "타임스탬프는 필수입니다")
        private final Long timestamp;
        
        /**
         * Has no constraint, so a request may leave the chunk index null.
         */
        private final Integer chunkIndex;
    }
    
    /**
     * STT 일괄 처리 요청
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class BatchRequest {
        @NotBlank(message = "녹음 ID는 필수입니다")
        private final String recordingId;
        
        private final String language; // Optional
        private final String callbackUrl; // Optional
    }
    
    /**
     * STT 일괄 처리 응답
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class BatchResponse {
        private final String jobId;
        private final String recordingId;
        private final String status;
        private final LocalDateTime estimatedCompletionTime;
        private final String callbackUrl;
    }
    
    /**
     * STT 전체 조회 응답
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class Response {
        private final String recordingId;
        private final String fullText;
        private final Integer segmentCount;
        private final Integer totalDuration;
        private final Double averageConfidence;
        private final Integer speakerCount;
        /**
         * Shares its element type with the batch callback's segments list.
         */
        private final List<TranscriptSegmentDto.Detail> segments;
    }
    
    /**
     * STT 콜백 요청
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class BatchCallbackRequest {
        @NotBlank(message = "작업 ID는 필수입니다")
        private final String jobId;
        
        /**
         * Any non-blank text passes, since no check limits status to a fixed set of values.
         */
        @NotBlank(message = "상태는 필수입니다")
        private final String status;
        
        /**
         * Segments and error carry no constraints, so either may be null whatever the status is.
         */
        private final List<TranscriptSegmentDto.Detail> segments;
        private final String error;
    }
    
    /**
     * STT 완료 응답
     */
    @lombok.Builder
    @lombok.Getter
    @lombok.ToString
    public static class CompleteResponse {
        private final String jobId;
        private final String recordingId;
        private final String status;
        private final Integer segmentCount;
        private final Integer totalDuration;
        private final Double averageConfidence;
    }
}
