package com.evdalio.hgzero.meeting.biz.usecase.in.meeting;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 회의 조회 UseCase
 */
public interface GetMeetingUseCase {

    /**
     * 회의 ID로 조회
     */
    Meeting getMeeting(String meetingId);

    /**
     * 회의 목록 조회 (주최자별)
     */
    List<Meeting> getMeetingsByOrganizer(String organizerId);

    /**
     * 회의 목록 조회 (상태별)
     */
    List<Meeting> getMeetingsByStatus(String status);

    /**
     * 회의 목록 조회 (예정 시간별)
     */
    List<Meeting> getMeetingsByScheduledTime(LocalDateTime startTime, LocalDateTime endTime);

    /**
     * 회의 목록 조회 (주최자별, 상태별)
     */
    List<Meeting> getMeetingsByOrganizerAndStatus(String organizerId, String status);
}
