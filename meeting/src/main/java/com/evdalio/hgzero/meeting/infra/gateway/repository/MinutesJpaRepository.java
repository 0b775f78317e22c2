package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 회의록 JPA Repository
 */
@Repository
public interface MinutesJpaRepository extends JpaRepository<MinutesEntity, String> {

    /**
     * 회의 ID로 회의록 조회
     *
     * @param meetingId 회의 ID
     * @return 회의록 엔티티 목록
     */
    List<MinutesEntity> findByMeetingId(String meetingId);

    /**
     * 회의 ID와 최신 버전으로 회의록 조회
     *
     * @param meetingId 회의 ID
     * @return 최신 버전 회의록 엔티티
     */
    Optional<MinutesEntity> findFirstByMeetingIdOrderByVersionDesc(String meetingId);

    /**
     * 상태로 회의록 조회
     *
     * @param status 회의록 상태
     * @return 회의록 엔티티 목록
     */
    List<MinutesEntity> findByStatus(String status);

    /**
     * 생성자 ID로 회의록 조회
     *
     * @param createdBy 생성자 ID
     * @return 회의록 엔티티 목록
     */
    List<MinutesEntity> findByCreatedBy(String createdBy);

    /**
     * 확정자 ID로 회의록 조회
     *
     * @param finalizedBy 확정자 ID
     * @return 회의록 엔티티 목록
     */
    List<MinutesEntity> findByFinalizedBy(String finalizedBy);

    /**
     * 회의 ID와 버전으로 회의록 조회
     *
     * @param meetingId 회의 ID
     * @param version 버전
     * @return 회의록 엔티티
     */
    Optional<MinutesEntity> findByMeetingIdAndVersion(String meetingId, Integer version);
}
