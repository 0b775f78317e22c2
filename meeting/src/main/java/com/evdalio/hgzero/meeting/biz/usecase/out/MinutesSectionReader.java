package com.evdalio.hgzero.meeting.biz.usecase.out;

import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

import java.util.List;
import java.util.Optional;

/**
 * 회의록 섹션 정보 조회를 위한 Port (Output)
 */
public interface MinutesSectionReader {

    /**
     * 섹션 ID로 조회
     */
    Optional<MinutesSection> findById(String id);

    /**
     * 회의록별 섹션 목록 조회 (순서대로)
     */
    List<MinutesSection> findByMinutesIdOrderByOrder(String minutesId);

    /**
     * 회의록별 특정 타입 섹션 목록 조회
     */
    List<MinutesSection> findByMinutesIdAndType(String minutesId, String type);

    /**
     * 회의록별 검증 상태 섹션 목록 조회
     */
    List<MinutesSection> findByMinutesIdAndVerified(String minutesId, Boolean verified);

    /**
     * 회의록별 잠금 상태 섹션 목록 조회
     */
    List<MinutesSection> findByMinutesIdAndLocked(String minutesId, Boolean locked);

    /**
     * 잠금한 사용자별 섹션 목록 조회
     */
    List<MinutesSection> findByLockedBy(String lockedBy);
}
