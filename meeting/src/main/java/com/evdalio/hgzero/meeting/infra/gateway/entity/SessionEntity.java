/*
 * Maps a meeting session to the sessions table and converts it field by field to and from the
 * domain Session. The one mutator, close(), moves a session to CLOSED and stamps its end time.
 */
package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Session;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 세션 엔티티
 */
@Entity
@Table(name = "sessions")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SessionEntity extends BaseTimeEntity {

    @Id
    @Column(name = "session_id", length = 50)
    private String sessionId;

    @Column(name = "meeting_id", length = 50, nullable = false)
    private String meetingId;

    /**
     * May stay null, since the column has no not-null constraint.
     */
    @Column(name = "minutes_id", length = 50)
    private String minutesId;

    @Column(name = "started_by", length = 50, nullable = false)
    private String startedBy;

    @Column(name = "started_at", nullable = false)
    private LocalDateTime startedAt;

    /**
     * Null while the session is open; close() fills it.
     */
    @Column(name = "ended_at")
    private LocalDateTime endedAt;

    /**
     * The ACTIVE default applies only when the builder is not given a status; fromDomain always
     * passes one, so a null domain status overrides it.
     */
    @Column(name = "status", length = 20, nullable = false)
    @Builder.Default
    private String status = "ACTIVE";

    // Domain 변환 메서드
    public Session toDomain() {
        // Copies the seven own fields only; the created and updated times inherited from
        // BaseTimeEntity are not passed to the domain object.
        return Session.builder()
            .sessionId(sessionId)
            .meetingId(meetingId)
            .minutesId(minutesId)
            .startedBy(startedBy)
            .startedAt(startedAt)
            .endedAt(endedAt)
            .status(status)
            .build();
    }

    // Domain에서 Entity로 변환
    public static SessionEntity fromDomain(Session session) {
        // The Lombok builder covers only this class's fields, so inherited timestamps are not
        // taken from the domain object here.
        return SessionEntity.builder()
            .sessionId(session.getSessionId())
            .meetingId(session.getMeetingId())
            .minutesId(session.getMinutesId())
            .startedBy(session.getStartedBy())
            .startedAt(session.getStartedAt())
            .endedAt(session.getEndedAt())
            .status(session.getStatus())
            .build();
    }

    // 비즈니스 메서드
    public void close() {
        // Once CLOSED, the row no longer matches the status = 'ACTIVE' lookup in
        // SessionJpaRepository.
        this.status = "CLOSED";
        // Calling close again overwrites endedAt with a later time.
        this.endedAt = LocalDateTime.now();
    }
}
