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
 * 회의록 JPA Entity
 */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Entity
@Table(name = "minutes")
public class MinutesEntity extends BaseTimeEntity {

    @Id
    @Column(name = "minutes_id", length = 50)
    private String minutesId;

    @Column(name = "meeting_id", nullable = false, length = 50)
    private String meetingId;

    @Column(name = "title", nullable = false, length = 200)
    private String title;

    @Column(name = "memo", length = 1000)
    private String memo;

    /**
     * With orphanRemoval, removing a section from this list deletes its row when the change is
     * flushed.
     */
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
     * Entity → Domain 변환
     */
    public Minutes toDomain() {
        return Minutes.builder()
            .minutesId(this.minutesId)
            .meetingId(this.meetingId)
            .title(this.title)
            .memo(this.memo)
            .sections(this.sections.stream()
                .map(MinutesSectionEntity::toDomain)
                .collect(Collectors.toList()))
            .status(this.status)
            .version(this.version)
            .createdBy(this.createdBy)
            .createdAt(getCreatedAt())
            .lastModifiedAt(getUpdatedAt())
            .finalizedBy(this.finalizedBy)
            .finalizedAt(this.finalizedAt)
            .build();
    }

    /**
     * Domain → Entity 변환
     */
    public static MinutesEntity fromDomain(Minutes minutes) {
        // The creation and modification times are not copied, because the inherited timestamps own
        // them. A null status or version from the domain replaces the builder defaults and fails
        // the non-null columns. Each section is linked to this record, which writes its minutes_id.
        MinutesEntity entity = MinutesEntity.builder()
            .minutesId(minutes.getMinutesId())
            .meetingId(minutes.getMeetingId())
            .title(minutes.getTitle())
            .memo(minutes.getMemo())
            .sections(minutes.getSections() != null
                ? minutes.getSections().stream()
                    .map(MinutesSectionEntity::fromDomain)
                    .collect(Collectors.toList())
                : new ArrayList<>())
            .status(minutes.getStatus())
            .version(minutes.getVersion())
            .createdBy(minutes.getCreatedBy())
            .finalizedBy(minutes.getFinalizedBy())
            .finalizedAt(minutes.getFinalizedAt())
            .build();
        entity.sections.forEach(section -> section.linkMinutes(entity));
        return entity;
    }

    public void updateTitle(String title) {
        // The edit methods never check status, so a FINALIZED record can still have its title or
        // memo changed.
        this.title = title;
    }

    public void updateMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Takes a String, so it overloads rather than overrides Object.finalize(). It leaves version
     * alone, and calling it twice overwrites finalizedBy and finalizedAt.
     */
    public void finalize(String userId) {
        this.status = "FINALIZED";
        this.finalizedBy = userId;
        this.finalizedAt = LocalDateTime.now();
    }

    public void updateVersion() {
        // Unboxes the Integer and adds one, so a version of 1 becomes 2; a null version would
        // throw NullPointerException.
        this.version++;
    }
}
