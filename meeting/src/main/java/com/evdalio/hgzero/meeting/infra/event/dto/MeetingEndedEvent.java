/*
 * Immutable record of a finished meeting, built only through the Lombok builder; any field not set
 * on the builder stays null.
 */
package com.evdalio.hgzero.meeting.infra.event.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 종료 이벤트 DTO
 */
@Getter
@Builder
public class MeetingEndedEvent {
    private final String meetingId;
    private final String title;
    private final LocalDateTime endTime;
    private final String organizer;
    private final List<String> participants;
    private final String minutesId;
    private final Integer todoCount;
    private final LocalDateTime eventTime;
    /**
     * Because this field is final with an inline value, the builder cannot set it, so every
     * instance reports this type.
     */
    private final String eventType = "MEETING_ENDED";
}
