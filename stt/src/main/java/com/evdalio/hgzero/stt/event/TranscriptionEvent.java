/*
 * Defines three speech-to-text event payloads as nested, mutable Lombok data classes: a created
 * segment, a completed transcript and a low-confidence warning. Each class has a static of factory
 * that fills the identifying fields itself, namely a fresh random UUID as eventId, the class name
 * as eventType and the current local time as eventTime, and copies every other field from its
 * arguments. The builder and the no-argument constructor stay public, so objects made through them
 * get none of these defaults. The classes share no state and need no call order.
 */
package com.evdalio.hgzero.stt.event;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 음성-텍스트 변환 이벤트 모음
 */
public class TranscriptionEvent {

    /**
     * 세그먼트 생성 완료 이벤트
     */
    @Getter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class SegmentCreated {
        /**
         * Set by of to a new random UUID on each call, so two calls with identical arguments still
         * yield distinct ids.
         */
        private String eventId;
        private String eventType;
        private String segmentId;
        private String recordingId;
        private String meetingId;
        private String text;
        private String speakerId;
        private String speakerName;
        /**
         * Caller-supplied time of the segment itself, unlike eventTime, which of takes from the
         * clock when the event object is built.
         */
        private LocalDateTime timestamp;
        private Double duration;
        private Double confidence;
        /**
         * Passed through unchanged; of does not derive it from confidence.
         */
        private Boolean warningFlag;
        /**
         * LocalDateTime.now() uses the system default zone and stores no offset, so values from
         * hosts in different zones are not directly comparable.
         */
        private LocalDateTime eventTime;

        public static SegmentCreated of(String segmentId, String recordingId, String meetingId, 
                                       String text, String speakerId, String speakerName, 
                                       LocalDateTime timestamp, Double duration, Double confidence, 
                                       Boolean warningFlag) {
            return SegmentCreated.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("SegmentCreated")
                    .segmentId(segmentId)
                    .recordingId(recordingId)
                    .meetingId(meetingId)
                    .text(text)
                    .speakerId(speakerId)
                    .speakerName(speakerName)
                    .timestamp(timestamp)
                    .duration(duration)
                    .confidence(confidence)
                    .warningFlag(warningFlag)
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }

    /**
     * 전체 변환 완료 이벤트
     */
    @Getter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class TranscriptionCompleted {
        private String eventId;
        private String eventType;
        private String transcriptId;
        private String recordingId;
        private String meetingId;
        private String fullText;
        private Integer segmentCount;
        /**
         * An Integer here, while a segment's duration is a Double, so summing segment durations
         * into this field needs a conversion.
         */
        private Integer totalDuration;
        private Double averageConfidence;
        private Integer speakerCount;
        /**
         * of sets completedAt and eventTime with two separate now() calls, so the two can differ
         * by a tiny amount and should not be compared for equality.
         */
        private LocalDateTime completedAt;
        private LocalDateTime eventTime;

        public static TranscriptionCompleted of(String transcriptId, String recordingId, String meetingId,
                                               String fullText, Integer segmentCount, Integer totalDuration,
                                               Double averageConfidence, Integer speakerCount) {
            return TranscriptionCompleted.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("TranscriptionCompleted")
                    .transcriptId(transcriptId)
                    .recordingId(recordingId)
                    .meetingId(meetingId)
                    .fullText(fullText)
                    .segmentCount(segmentCount)
                    .totalDuration(totalDuration)
                    .averageConfidence(averageConfidence)
                    .speakerCount(speakerCount)
                    .completedAt(LocalDateTime.now())
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }

    /**
     * 낮은 신뢰도 경고 이벤트
     */
    @Getter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    @Data
    public static class LowConfidenceWarning {
        private String eventId;
        private String eventType;
        private String segmentId;
        private String recordingId;
        private String meetingId;
        private String text;
        private String speakerId;
        private Double confidence;
        /**
         * of always sets 0.6 and never compares confidence against it, so a call with confidence
         * 0.8 still produces a warning that reports threshold 0.6.
         */
        private Double threshold;
        private LocalDateTime eventTime;

        /**
         * Unlike the other factories, this takes no threshold argument and no timestamp, so the
         * event carries only its creation time.
         */
        public static LowConfidenceWarning of(String segmentId, String recordingId, String meetingId,
                                            String text, String speakerId, Double confidence) {
            return LowConfidenceWarning.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("LowConfidenceWarning")
                    .segmentId(segmentId)
                    .recordingId(recordingId)
                    .meetingId(meetingId)
                    .text(text)
                    .speakerId(speakerId)
                    .confidence(confidence)
                    .threshold(0.6)
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }
}
