package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;

/**
 * 회의 정보 조회를 위한 Port (Output)
 */
public interface MeetingReader {

    /**
     * 회의 ID로 조회
     */
    Optional<Meeting> findById(String id);

    /**
     * 주최자의 회의 목록 조회
     */
    List<Meeting> findByOrganizerId(String organizerId);

    /**
     * 상태별 회의 목록 조회
     */
    List<Meeting> findByStatus(String status);

    /**
     * 주최자의 특정 상태 회의 목록 조회
     */
    List<Meeting> findByOrganizerIdAndStatus(String organizerId, String status);

    /**
     * 예정 시간 기준 회의 목록 조회 (기간 내)
     */
    List<Meeting> findByScheduledTimeBetween(LocalDateTime startTime, LocalDateTime endTime);

    /**
     * 템플릿을 사용하는 회의 목록 조회
     */
    List<Meeting> findByTemplateId(String templateId);
}
