package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingEntity;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * 회의 JPA Repository
 */
@Repository
public interface MeetingJpaRepository extends JpaRepository<MeetingEntity, String> {

    /**
     * 주최자 ID로 회의 목록 조회
     *
     * @param organizerId 주최자 ID
     * @return 회의 엔티티 목록
     */
    List<MeetingEntity> findByOrganizerId(String organizerId);

    /**
     * 회의 상태로 조회
     *
     * @param status 회의 상태
     * @return 회의 엔티티 목록
     */
    List<MeetingEntity> findByStatus(String status);

    /**
     * 주최자 ID와 상태로 회의 조회
     *
     * @param organizerId 주최자 ID
     * @param status 회의 상태
     * @return 회의 엔티티 목록
     */
    List<MeetingEntity> findByOrganizerIdAndStatus(String organizerId, String status);

    /**
     * 특정 기간 내 회의 조회
     *
     * @param startTime 시작 시간
     * @param endTime 종료 시간
     * @return 회의 엔티티 목록
     */
    List<MeetingEntity> findByScheduledAtBetween(LocalDateTime startTime, LocalDateTime endTime);

    /**
     * 템플릿 ID로 회의 조회
     *
     * @param templateId 템플릿 ID
     * @return 회의 엔티티 목록
     */
    List<MeetingEntity> findByTemplateId(String templateId);
}
