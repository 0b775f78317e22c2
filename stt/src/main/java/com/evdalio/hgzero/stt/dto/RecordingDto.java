/*
 * Groups the request and response shapes for the recording lifecycle (prepare, start, stop, status
 * and detail) as nested static classes. Each is immutable, with final fields that are set only
 * through its Lombok builder and read through generated getters. The Bean Validation constraints
 * on the request classes take effect only when a validator checks the object.
 */
package com.evdalio.hgzero.stt.dto;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;

import java.time.LocalDateTime;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 녹음 관련 DTO 클래스
 */
public class RecordingDto {

    /**
     * 녹음 준비 요청 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class PrepareRequest {
        
        @NotBlank(message = "회의 ID는 필수입니다")
        private final String meetingId;
        
        @NotBlank(message = "세션 ID는 필수입니다")
        private final String sessionId;
        
        /**
         * Unlike the two IDs, language has no constraint, so a request without it still passes
         * validation.
         */
        private final String language;
        
        @Min(value = 1, message = "참석자 수는 1명 이상이어야 합니다")
        @Max(value = 50, message = "참석자 수는 50명을 초과할 수 없습니다")
        private final Integer attendeeCount;
    }

    /**
     * 녹음 준비 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class PrepareResponse {
        
        private final String recordingId;
        
        private final String sessionId;
        
        private final String status;
        
        private final String streamUrl;
        
        private final String storagePath;
        
        private final Integer estimatedInitTime;
    }

    /**
     * 녹음 시작 요청 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class StartRequest {
        
        /**
         * As with the prepare IDs, a blank or whitespace-only starter ID fails validation. The
         * recording mode below is optional.
         */
        @NotBlank(message = "시작자 ID는 필수입니다")
        private final String startedBy;
        
        private final String recordingMode;
    }

    /**
     * 녹음 중지 요청 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class StopRequest {
        
        /**
         * A stop request needs only the stopper's ID. The reason may be left null.
         */
        @NotBlank(message = "중지자 ID는 필수입니다")
        private final String stoppedBy;
        
        private final String reason;
    }

    /**
     * 녹음 상태 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class StatusResponse {
        
        private final String recordingId;
        
        private final String status;
        
        private final LocalDateTime startTime;
        
        private final LocalDateTime endTime;
        
        private final Integer duration;
        
        private final Long fileSize;
        
        private final String storagePath;
    }

    /**
     * 녹음 상세 정보 응답 DTO
     */
    @Getter
    @Builder
    @ToString
    public static class DetailResponse {
        
        /**
         * Compared with StatusResponse, this adds meeting, session, speaker, segment and language
         * fields but carries no fileSize.
         */
        private final String recordingId;
        
        private final String meetingId;
        
        private final String sessionId;
        
        private final String status;
        
        private final LocalDateTime startTime;
        
        private final LocalDateTime endTime;
        
        private final Integer duration;
        
        private final Integer speakerCount;
        
        private final Integer segmentCount;
        
        private final String storagePath;
        
        private final String language;
    }
}
