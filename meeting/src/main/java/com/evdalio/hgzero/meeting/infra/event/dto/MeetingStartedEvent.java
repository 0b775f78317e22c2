/*
 * Immutable notice that a meeting has started, built only through the Lombok builder. Because
 * eventType is an initialized final field, the builder cannot set it, and every instance reports
 * "MEETING_STARTED".
 */
package com.evdalio.hgzero.meeting.infra.event.dto;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 시작 이벤트
 */
@Getter
@Builder
public class MeetingStartedEvent {

    private final String meetingId;
    private final String sessionId;
    private final String title;
    private final LocalDateTime startTime;
    private final String organizer;
    private final List<String> participants;
    private final String minutesId; // 회의록 ID
    private final LocalDateTime eventTime;
    private final String eventType = "MEETING_STARTED";
}
