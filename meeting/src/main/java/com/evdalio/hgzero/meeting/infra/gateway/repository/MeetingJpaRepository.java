package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingEntity;

import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 회의 JPA Repository
 */
@Repository
public interface MeetingJpaRepository extends JpaRepository<MeetingEntity, String> {
    
    /**
     * 주최자별 회의 조회
     */
    List<MeetingEntity> findByOrganizerId(String organizerId);
    
    /**
     * 상태별 회의 조회
     */
    List<MeetingEntity> findByStatus(String status);
    
    /**
     * 주최자와 상태별 회의 조회
     */
    List<MeetingEntity> findByOrganizerIdAndStatus(String organizerId, String status);
    
    /**
     * 일정 기간 내 회의 조회
     */
    List<MeetingEntity> findByScheduledAtBetween(LocalDateTime startTime, LocalDateTime endTime);
    
    /**
     * 템플릿 ID로 회의 조회
     */
    List<MeetingEntity> findByTemplateId(String templateId);
    
    /**
     * 일정 충돌 확인
     */
    @Query("SELECT COUNT(m) FROM MeetingEntity m WHERE " +
           "m.organizerId = :organizerId AND " +
           "m.status IN ('SCHEDULED', 'IN_PROGRESS') AND " +
           "((m.scheduledAt < :endTime AND m.endTime > :startTime))")
    long countConflictingMeetings(@Param("organizerId") String organizerId,
                                  @Param("startTime") LocalDateTime startTime,
                                  @Param("endTime") LocalDateTime endTime);
}
