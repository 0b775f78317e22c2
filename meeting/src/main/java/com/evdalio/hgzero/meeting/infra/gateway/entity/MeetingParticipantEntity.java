/*
 * Maps one meeting_participants row, keyed by meeting id plus user id, and changes its invitation
 * and attendance fields in place. The meeting_id column is written only through the plain
 * meetingId field. The lazy meeting link is read-only, so setting only the link would not store
 * the key.
 */
package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 참석자 JPA Entity
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "meeting_participants")
@IdClass(MeetingParticipantId.class)
public class MeetingParticipantEntity extends BaseTimeEntity {

    @Id
    @Column(name = "meeting_id", length = 50)
    private String meetingId;

    @Id
    @Column(name = "user_id", length = 100)
    private String userId;

    @Column(name = "invitation_status", length = 20)
    @Builder.Default
    private String invitationStatus = "PENDING";

    /**
     * New rows start unattended; markAsAttended only sets true, and nothing here sets it back.
     */
    @Column(name = "attended")
    @Builder.Default
    private Boolean attended = false;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "meeting_id", insertable = false, updatable = false)
    private MeetingEntity meeting;

    /**
     * No status check: calling accept after decline simply switches back to ACCEPTED.
     */
    public void accept() {
        this.invitationStatus = "ACCEPTED";
    }

    public void decline() {
        this.invitationStatus = "DECLINED";
    }

    public void markAsAttended() {
        this.attended = true;
    }
}
