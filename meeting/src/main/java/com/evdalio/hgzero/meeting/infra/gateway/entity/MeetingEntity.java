package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 JPA Entity
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "meetings")
public class MeetingEntity extends BaseTimeEntity {

    /**
     * No generation strategy is declared, so the id must already be set, normally through
     * fromDomain, before the entity is persisted.
     */
    @Id
    @Column(name = "meeting_id", length = 50)
    private String meetingId;

    @Column(name = "title", nullable = false, length = 200)
    private String title;

    @Column(name = "purpose", length = 500)
    private String purpose;

    @Column(name = "description", columnDefinition = "TEXT")
    private String description;

    @Column(name = "scheduled_at", nullable = false)
    private LocalDateTime scheduledAt;

    @Column(name = "end_time")
    private LocalDateTime endTime;

    @Column(name = "location", length = 200)
    private String location;

    @Column(name = "started_at")
    private LocalDateTime startedAt;

    @Column(name = "ended_at")
    private LocalDateTime endedAt;

    /**
     * SCHEDULED applies only when the builder is not given a status; fromDomain always passes the
     * domain status, so a null there overrides this default.
     */
    @Column(name = "status", nullable = false, length = 20)
    @Builder.Default
    private String status = "SCHEDULED";

    @Column(name = "organizer_id", nullable = false, length = 50)
    private String organizerId;

    @Column(name = "template_id", length = 50)
    private String templateId;

    /**
     * Read-only view of the participant rows (ParticipantGateway writes them), so saving a meeting
     * never deletes them. The builder default keeps the list non-null.
     */
    @OneToMany(mappedBy = "meeting")
    @Builder.Default
    private List<MeetingParticipantEntity> participants = new ArrayList<>();

    /**
     * Entity → Domain 변환
     */
    public Meeting toDomain() {
        // Reading participants walks a JPA collection, which is lazy by default, so this needs an
        // open persistence context. User ids come in the order the rows were loaded, and a null
        // list becomes an immutable empty list.
        return Meeting.builder()
            .meetingId(this.meetingId)
            .title(this.title)
            .purpose(this.purpose)
            .description(this.description)
            .scheduledAt(this.scheduledAt)
            .endTime(this.endTime)
            .location(this.location)
            .startedAt(this.startedAt)
            .endedAt(this.endedAt)
            .status(this.status)
            .organizerId(this.organizerId)
            .participants(this.participants != null
                ? this.participants.stream()
                    .map(MeetingParticipantEntity::getUserId)
                    .collect(Collectors.toList())
                : List.of())
            .templateId(this.templateId)
            .build();
    }

    /**
     * Domain → Entity 변환
     */
    public static MeetingEntity fromDomain(Meeting meeting) {
        // participants is never set here, so the domain's participant ids are not carried into the
        // entity.
        return MeetingEntity.builder()
            .meetingId(meeting.getMeetingId())
            .title(meeting.getTitle())
            .purpose(meeting.getPurpose())
            .description(meeting.getDescription())
            .scheduledAt(meeting.getScheduledAt())
            .endTime(meeting.getEndTime())
            .location(meeting.getLocation())
            .startedAt(meeting.getStartedAt())
            .endedAt(meeting.getEndedAt())
            .status(meeting.getStatus())
            .organizerId(meeting.getOrganizerId())
            .templateId(meeting.getTemplateId())
            .build();
    }

    public void start() {
        // Nothing checks the current status, so a second call overwrites startedAt;
        // LocalDateTime.now() uses the system default time zone.
        this.status = "IN_PROGRESS";
        this.startedAt = LocalDateTime.now();
    }

    public void end() {
        // COMPLETED is set whether or not start ran, so startedAt can still be null when endedAt
        // is filled.
        this.status = "COMPLETED";
        this.endedAt = LocalDateTime.now();
    }
}
