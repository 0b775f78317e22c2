package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.Minutes;

import java.util.List;
import java.util.Optional;

/**
 * 회의록 정보 조회를 위한 Port (Output)
 */
public interface MinutesReader {

    /**
     * 회의록 ID로 조회
     */
    Optional<Minutes> findById(String id);

    /**
     * 회의 ID별 회의록 목록 조회
     */
    List<Minutes> findByMeetingId(String meetingId);

    /**
     * 회의 ID별 최신 회의록 조회
     */
    Optional<Minutes> findLatestByMeetingId(String meetingId);

    /**
     * 생성자별 회의록 목록 조회
     */
    List<Minutes> findByCreatedBy(String createdBy);

    /**
     * 상태별 회의록 목록 조회
     */
    List<Minutes> findByStatus(String status);

    /**
     * 최종화자별 회의록 목록 조회
     */
    List<Minutes> findByFinalizedBy(String finalizedBy);
}
