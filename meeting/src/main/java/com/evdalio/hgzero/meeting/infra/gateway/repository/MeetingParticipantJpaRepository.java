package com.evdalio.hgzero.meeting.infra.gateway.repository;

import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingParticipantEntity;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingParticipantId;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * 회의 참석자 JPA Repository
 */
@Repository
public interface MeetingParticipantJpaRepository extends JpaRepository<MeetingParticipantEntity, MeetingParticipantId> {

    /**
     * 회의 ID로 참석자 조회
     */
    List<MeetingParticipantEntity> findByMeetingId(String meetingId);

    /**
     * 사용자 ID로 회의 참석 조회
     */
    List<MeetingParticipantEntity> findByUserId(String userId);

    /**
     * 회의 참석자 상태별 조회
     */
    List<MeetingParticipantEntity> findByMeetingIdAndInvitationStatus(String meetingId, String invitationStatus);

    /**
     * 회의 ID로 모든 참석자 삭제
     */
    @Modifying
    @Query("DELETE FROM MeetingParticipantEntity p WHERE p.meetingId = :meetingId")
    void deleteByMeetingId(@Param("meetingId") String meetingId);

    /**
     * 회의에 참석자가 존재하는지 확인
     */
    boolean existsByMeetingIdAndUserId(String meetingId, String userId);

    /**
     * 회의의 참석자 수 조회
     */
    int countByMeetingId(String meetingId);
}
