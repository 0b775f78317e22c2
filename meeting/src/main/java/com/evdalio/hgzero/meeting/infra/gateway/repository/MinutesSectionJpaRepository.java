package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesSectionEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 회의록 섹션 JPA Repository
 */
@Repository
public interface MinutesSectionJpaRepository extends JpaRepository<MinutesSectionEntity, String> {

    /**
     * 회의록 ID로 섹션 목록 조회 (순서대로)
     *
     * @param minutesId 회의록 ID
     * @return 섹션 엔티티 목록
     */
    @Query("SELECT m FROM MinutesSectionEntity m WHERE m.minutesId = :minutesId ORDER BY m.order ASC")
    List<MinutesSectionEntity> findByMinutesIdOrderByOrderAsc(@Param("minutesId") String minutesId);

    /**
     * 회의록 ID와 섹션 타입으로 조회
     *
     * @param minutesId 회의록 ID
     * @param type 섹션 타입
     * @return 섹션 엔티티 목록
     */
    List<MinutesSectionEntity> findByMinutesIdAndType(String minutesId, String type);

    /**
     * 회의록 ID와 검증 상태로 조회
     *
     * @param minutesId 회의록 ID
     * @param verified 검증 여부
     * @return 섹션 엔티티 목록
     */
    List<MinutesSectionEntity> findByMinutesIdAndVerified(String minutesId, Boolean verified);

    /**
     * 회의록 ID와 잠금 상태로 조회
     *
     * @param minutesId 회의록 ID
     * @param locked 잠금 여부
     * @return 섹션 엔티티 목록
     */
    List<MinutesSectionEntity> findByMinutesIdAndLocked(String minutesId, Boolean locked);

    /**
     * 잠금한 사용자 ID로 조회
     *
     * @param lockedBy 잠금한 사용자 ID
     * @return 섹션 엔티티 목록
     */
    List<MinutesSectionEntity> findByLockedBy(String lockedBy);
}
