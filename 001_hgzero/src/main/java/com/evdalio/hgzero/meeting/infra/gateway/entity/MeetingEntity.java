package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;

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
 * 회의 Entity
 */
@Entity
@Table(name = "meetings")
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MeetingEntity extends BaseTimeEntity {

    @Id
    @Column(name = "meeting_id", length = 50)
    private String meetingId;

    @Column(name = "title", nullable = false, length = 200)
    private String title;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    @Column(name = "scheduled_at", nullable = false)
    private LocalDateTime scheduledAt;

    @Column(name = "started_at")
    private LocalDateTime startedAt;

    @Column(name = "ended_at")
    private LocalDateTime endedAt;

    /**
     * Builder.Default applies only when the builder's status setter is never called. fromDomain
     * always calls it, so a null domain status is stored as null in this not-null column.
     */
    @Column(name = "status", nullable = false, length = 20)
    @Builder.Default
    private String status = "SCHEDULED";

    @Column(name = "organizer_id", nullable = false, length = 50)
    private String organizerId;

    /**
     * Participants are stored as one comma-joined string. An empty or null list is written as "",
     * and "" reads back as an empty list.
     */
    @Column(name = "participants", columnDefinition = "TEXT")
    private String participants; // 콤마 구분 문자열로 저장

    @Column(name = "template_id", length = 50)
    private String templateId;

    /**
     * Domain 객체로 변환
     */
    public Meeting toDomain() {
        return Meeting.builder()
            .meetingId(this.meetingId)
            .title(this.title)
            .description(this.description)
            .scheduledAt(this.scheduledAt)
            .startedAt(this.startedAt)
            .endedAt(this.endedAt)
            .status(this.status)
            .organizerId(this.organizerId)
            .participants(parseParticipants(this.participants))
            .templateId(this.templateId)
            .build();
    }

    /**
     * Domain 객체에서 Entity로 변환
     */
    public static MeetingEntity fromDomain(Meeting meeting) {
        return MeetingEntity.builder()
            .meetingId(meeting.getMeetingId())
            .title(meeting.getTitle())
            .description(meeting.getDescription())
            .scheduledAt(meeting.getScheduledAt())
            .startedAt(meeting.getStartedAt())
            .endedAt(meeting.getEndedAt())
            .status(meeting.getStatus())
            .organizerId(meeting.getOrganizerId())
            .participants(formatParticipants(meeting.getParticipants()))
            .templateId(meeting.getTemplateId())
            .build();
    }

    /**
     * 회의 시작
     */
    public void start() {
        // Status and time are set without checking the current state, so a repeated call
        // overwrites startedAt with the current time.
        this.status = "IN_PROGRESS";
        this.startedAt = LocalDateTime.now();
    }

    /**
     * 회의 종료
     */
    public void end() {
        // Nothing checks that the meeting was started, and a repeated call moves endedAt.
        this.status = "COMPLETED";
        this.endedAt = LocalDateTime.now();
    }

    /**
     * 참석자 문자열 파싱
     */
    private static java.util.List<String> parseParticipants(String participants) {
        if (participants == null || participants.isEmpty()) {
            return java.util.List.of();
        }
        // split drops trailing empty strings but keeps inner ones, so "a,,b," gives [a, "", b].
        // Neither this fixed-size list nor the empty List.of() accepts additions.
        return java.util.Arrays.asList(participants.split(","));
    }

    /**
     * 참석자 문자열 포맷팅
     */
    private static String formatParticipants(java.util.List<String> participants) {
        if (participants == null || participants.isEmpty()) {
            return "";
        }
        return String.join(",", participants);
    }
}
