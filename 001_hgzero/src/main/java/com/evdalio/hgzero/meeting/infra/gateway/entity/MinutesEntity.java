package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;

import jakarta.persistence.CascadeType;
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
 * 회의록 Entity
 */
@Entity
@Table(name = "minutes")
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MinutesEntity extends BaseTimeEntity {

    @Id
    @Column(name = "minutes_id", length = 50)
    private String minutesId;

    @Column(name = "meeting_id", nullable = false, length = 50)
    private String meetingId;

    @Column(name = "title", nullable = false, length = 200)
    private String title;

    @OneToMany(mappedBy = "minutes", cascade = CascadeType.ALL, orphanRemoval = true)
    @Builder.Default
    private List<MinutesSectionEntity> sections = new ArrayList<>();

    @Column(name = "status", nullable = false, length = 20)
    @Builder.Default
    private String status = "DRAFT";

    @Column(name = "version", nullable = false)
    @Builder.Default
    private Integer version = 1;

    @Column(name = "created_by", nullable = false, length = 50)
    private String createdBy;

    @Column(name = "finalized_by", length = 50)
    private String finalizedBy;

    @Column(name = "finalized_at")
    private LocalDateTime finalizedAt;

    /**
     * Domain 객체로 변환
     */
    public Minutes toDomain() {
        // Reading sections loads the lazy collection, so this must run while the persistence
        // context is open.
        return Minutes.builder()
            .minutesId(this.minutesId)
            .meetingId(this.meetingId)
            .title(this.title)
            .sections(this.sections.stream()
                .map(MinutesSectionEntity::toDomain)
                .collect(Collectors.toList()))
            .status(this.status)
            .version(this.version)
            .createdBy(this.createdBy)
            .finalizedBy(this.finalizedBy)
            .finalizedAt(this.finalizedAt)
            .build();
    }

    /**
     * Domain 객체에서 Entity로 변환
     */
    public static MinutesEntity fromDomain(Minutes minutes) {
        // Sections are not copied, so the built entity keeps the default empty list.
        return MinutesEntity.builder()
            .minutesId(minutes.getMinutesId())
            .meetingId(minutes.getMeetingId())
            .title(minutes.getTitle())
            .status(minutes.getStatus())
            .version(minutes.getVersion())
            .createdBy(minutes.getCreatedBy())
            .finalizedBy(minutes.getFinalizedBy())
            .finalizedAt(minutes.getFinalizedAt())
            .build();
    }

    /**
     * 회의록 확정
     */
    public void finalize(String userId) {
        // Each call overwrites finalizedBy and finalizedAt, and the current status is not checked
        // first.
        this.status = "FINALIZED";
        this.finalizedBy = userId;
        this.finalizedAt = LocalDateTime.now();
    }

    /**
     * 버전 업데이트
     */
    public void updateVersion() {
        // Unboxing throws NullPointerException if version is null. For example, 1 becomes 2.
        this.version = this.version + 1;
    }
}
