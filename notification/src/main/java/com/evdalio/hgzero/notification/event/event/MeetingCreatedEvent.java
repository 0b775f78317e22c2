/*
 * Holds one meeting invitation as read from JSON: the meeting's identity, text, place and time
 * span, its organizer and its invitees. Jackson builds it through the no-argument constructor and
 * skips unknown keys, and the builder lets code create one directly.
 */
package com.evdalio.hgzero.notification.event.event;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 초대 이벤트 (초대 메일 발송 단위)
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeetingCreatedEvent {

    private String eventId;
    private String meetingId;
    private String title;
    private String description;
    private String location;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private ParticipantInfo organizer;
    private List<ParticipantInfo> participants;

    /**
     * One shape serves both the organizer and each invitee, and unknown JSON keys are skipped here
     * as well.
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ParticipantInfo {
        private String userId;
        private String name;
        private String email;
    }
}
