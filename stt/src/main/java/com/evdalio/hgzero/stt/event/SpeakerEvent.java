/*
 * Three mutable Lombok data classes describe speaker events: a newly identified speaker, a change
 * to a speaker's name or user, and refreshed per-speaker statistics. Each has a static of factory
 * that fills the caller's values and adds a random UUID eventId, an eventType string equal to the
 * nested class's simple name, and timestamps from LocalDateTime.now(). These timestamps use the
 * system default zone and carry no offset.
 */
package com.evdalio.hgzero.stt.event;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Only a namespace for the nested event types; it has no fields or behaviour of its own.
 */
public class SpeakerEvent {

    /**
     * Building through builder() or the no-arg constructor skips of, so eventId, eventType and the
     * timestamps stay null unless set explicitly; the same holds for the other two events.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class NewSpeakerIdentified {
        private String eventId;
        private String eventType;
        private String speakerId;
        private String speakerName;
        private String profileId;
        private String recordingId;
        private String meetingId;
        private Double confidence;
        private LocalDateTime firstAppeared;
        private LocalDateTime eventTime;

        /**
         * Arguments are copied without checks, so nulls pass through. firstAppeared and eventTime
         * come from two separate now() calls and can differ slightly.
         */
        public static NewSpeakerIdentified of(String speakerId, String speakerName, String profileId,
                                            String recordingId, String meetingId, Double confidence) {
            return NewSpeakerIdentified.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("NewSpeakerIdentified")
                    .speakerId(speakerId)
                    .speakerName(speakerName)
                    .profileId(profileId)
                    .recordingId(recordingId)
                    .meetingId(meetingId)
                    .confidence(confidence)
                    .firstAppeared(LocalDateTime.now())
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SpeakerUpdated {
        private String eventId;
        private String eventType;
        private String speakerId;
        private String oldSpeakerName;
        private String newSpeakerName;
        private String oldUserId;
        private String newUserId;
        private String updatedBy;
        private LocalDateTime eventTime;

        /**
         * Old and new values are recorded as given and never compared, so an event is still built
         * when nothing actually changed.
         */
        public static SpeakerUpdated of(String speakerId, String oldSpeakerName, String newSpeakerName,
                                      String oldUserId, String newUserId, String updatedBy) {
            return SpeakerUpdated.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("SpeakerUpdated")
                    .speakerId(speakerId)
                    .oldSpeakerName(oldSpeakerName)
                    .newSpeakerName(newSpeakerName)
                    .oldUserId(oldUserId)
                    .newUserId(newUserId)
                    .updatedBy(updatedBy)
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SpeakerStatisticsUpdated {
        private String eventId;
        private String eventType;
        private String speakerId;
        private String recordingId;
        private String meetingId;
        private Integer totalSegments;
        private Integer totalDuration;
        private Double averageConfidence;
        private LocalDateTime lastAppeared;
        private LocalDateTime eventTime;

        /**
         * The counts and the average are stored as passed, not computed here. lastAppeared is
         * stamped with the creation time rather than taken from any argument.
         */
        public static SpeakerStatisticsUpdated of(String speakerId, String recordingId, String meetingId,
                                                Integer totalSegments, Integer totalDuration, Double averageConfidence) {
            return SpeakerStatisticsUpdated.builder()
                    .eventId(UUID.randomUUID().toString())
                    .eventType("SpeakerStatisticsUpdated")
                    .speakerId(speakerId)
                    .recordingId(recordingId)
                    .meetingId(meetingId)
                    .totalSegments(totalSegments)
                    .totalDuration(totalDuration)
                    .averageConfidence(averageConfidence)
                    .lastAppeared(LocalDateTime.now())
                    .eventTime(LocalDateTime.now())
                    .build();
        }
    }
}
