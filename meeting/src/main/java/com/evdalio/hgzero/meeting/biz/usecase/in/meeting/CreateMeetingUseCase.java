/*
 * Use case interface that creates a meeting from a single command record and returns the resulting
 * Meeting.
 */
package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 회의 생성 Use Case
 */
public interface CreateMeetingUseCase {

    Meeting createMeeting(CreateMeetingCommand command);

    /**
     * The record only carries its values and does no checks of its own, such as whether endTime
     * comes after scheduledAt.
     */
    record CreateMeetingCommand(
            String title,
            String purpose,
            String agenda,
            LocalDateTime scheduledAt,
            LocalDateTime endTime,
            String location,
            String organizerId,
            List<String> participants,
            String templateId
    ) {}
}
