/*
 * Defines three recording lifecycle event payloads (started, stopped, failed) as static nested
 * Lombok data classes, each with generated accessors, constructors and a builder. Each static of
 * factory fills a random UUID event id, a fixed eventType string and clock-based timestamps, so
 * callers supply only the recording details.
 */
package com.evdalio.hgzero.stt.event;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Recording 관련 이벤트
 * 녹화 시작/중지/실패 이벤트
 */
public class RecordingEvent {

    /**
     * 녹화 시작 이벤트
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class RecordingStarted {
        private String eventId;
        /**
         * The factory always sets this to the class name, but the builder and constructors leave
         * it null unless the caller sets it.
         */
        private String eventType; // "RecordingStarted"
        private String recordingId;
        private String meetingId;
        private String sessionId;
        private String startedBy;
        private LocalDateTime startTime;
        private String language;
        private LocalDateTime eventTime;

        /**
         * startTime and eventTime come from two separate LocalDateTime.now() calls, so they can
         * differ slightly; both are local times without a zone or offset.
         */
        public static RecordingStarted of(String recordingId, String meetingId, String sessionId, 
                                        String startedBy, String language) {
            return RecordingStarted.builder()
                .eventId(java.util.UUID.randomUUID().toString())
                .eventType("RecordingStarted")
                .recordingId(recordingId)
                .meetingId(meetingId)
                .sessionId(sessionId)
                .startedBy(startedBy)
                .startTime(LocalDateTime.now())
                .language(language)
                .eventTime(LocalDateTime.now())
                .build();
        }
    }

    /**
     * 녹화 중지 이벤트
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class RecordingStopped {
        private String eventId;
        private String eventType; // "RecordingStopped"
        private String recordingId;
        private String meetingId;
        private String stoppedBy;
        /**
         * Supplied by the caller, whereas endTime is stamped with the current time when the event
         * is built.
         */
        private LocalDateTime startTime;
        private LocalDateTime endTime;
        private Integer duration;
        private Long fileSize;
        private String storagePath;
        private LocalDateTime eventTime;

        /**
         * duration is passed in rather than computed from startTime and endTime, so the caller
         * must keep the three consistent.
         */
        public static RecordingStopped of(String recordingId, String meetingId, String stoppedBy, 
                                        LocalDateTime startTime, Integer duration, Long fileSize, String storagePath) {
            return RecordingStopped.builder()
                .eventId(java.util.UUID.randomUUID().toString())
                .eventType("RecordingStopped")
                .recordingId(recordingId)
                .meetingId(meetingId)
                .stoppedBy(stoppedBy)
                .startTime(startTime)
                .endTime(LocalDateTime.now())
                .duration(duration)
                .fileSize(fileSize)
                .storagePath(storagePath)
                .eventTime(LocalDateTime.now())
                .build();
        }
    }

    /**
     * 녹화 실패 이벤트
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class RecordingFailed {
        private String eventId;
        private String eventType; // "RecordingFailed"
        private String recordingId;
        private String meetingId;
        private String errorCode;
        private String errorMessage;
        private LocalDateTime eventTime;

        /**
         * Unlike the other two factories this sets no start or end time; eventTime is the only
         * timestamp.
         */
        public static RecordingFailed of(String recordingId, String meetingId, String errorCode, String errorMessage) {
            return RecordingFailed.builder()
                .eventId(java.util.UUID.randomUUID().toString())
                .eventType("RecordingFailed")
                .recordingId(recordingId)
                .meetingId(meetingId)
                .errorCode(errorCode)
                .errorMessage(errorMessage)
                .eventTime(LocalDateTime.now())
                .build();
        }
    }
}
