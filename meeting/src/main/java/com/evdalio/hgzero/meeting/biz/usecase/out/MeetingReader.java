package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * Meeting 조회 포트 인터페이스
 */
public interface MeetingReader {

    /**
     * 회의 ID로 회의 조회
     */
    Optional<Meeting> findById(String meetingId);

    /**
     * 주최자 ID로 회의 목록 조회
     */
    List<Meeting> findByOrganizerId(String organizerId);

    /**
     * 상태로 회의 목록 조회
     */
    List<Meeting> findByStatus(String status);

    /**
     * 주최자 ID와 상태로 회의 목록 조회
     */
    List<Meeting> findByOrganizerIdAndStatus(String organizerId, String status);

    /**
     * 예정 시작 시간 범위로 회의 조회
     */
    List<Meeting> findByScheduledTimeBetween(LocalDateTime startTime, LocalDateTime endTime);

    /**
     * 템플릿 ID로 회의 조회
     */
    List<Meeting> findByTemplateId(String templateId);

    /**
     * 주최자의 시간대가 겹치는 회의 수 조회
     */
    long countConflictingMeetings(String organizerId, LocalDateTime startTime, LocalDateTime endTime);
}
