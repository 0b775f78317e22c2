package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.SessionEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

/**
 * 세션 Repository
 */
public interface SessionJpaRepository extends JpaRepository<SessionEntity, String> {
    
    /**
     * 회의 ID로 세션 목록 조회
     */
    List<SessionEntity> findByMeetingId(String meetingId);
    
    /**
     * 활성 세션 조회
     */
    @Query("SELECT s FROM SessionEntity s WHERE s.meetingId = :meetingId AND s.status = 'ACTIVE'")
    Optional<SessionEntity> findActiveSessionByMeetingId(@Param("meetingId") String meetingId);
    
    /**
     * 시작한 사용자별 세션 조회
     */
    List<SessionEntity> findByStartedBy(String startedBy);
}
