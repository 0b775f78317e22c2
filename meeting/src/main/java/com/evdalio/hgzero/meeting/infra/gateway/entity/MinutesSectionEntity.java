package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.MinutesSection;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 섹션 Entity
 */
@Entity
@Table(name = "minutes_sections")
@Getter
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class MinutesSectionEntity extends BaseTimeEntity {

    @Id
    @Column(name = "section_id", length = 50)
    private String sectionId;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "minutes_id", nullable = false)
    private MinutesEntity minutes;

    /**
     * Shares minutes_id with the association but is read-only, so the mapping has a single writer;
     * it only holds a value once the row is read from the database.
     */
    @Column(name = "minutes_id", insertable = false, updatable = false)
    private String minutesId;

    @Column(name = "type", nullable = false, length = 50)
    private String type;

    @Column(name = "title", nullable = false, length = 200)
    private String title;

    @Column(name = "content", columnDefinition = "TEXT")
    private String content;

    /**
     * The name is quoted because order is an SQL reserved word and would break generated
     * statements unquoted.
     */
    @Column(name = "\"order\"")
    @Builder.Default
    private Integer order = 0;

    /**
     * These defaults apply only when the builder omits the field; a value passed explicitly, as
     * fromDomain does, replaces them even when null.
     */
    @Column(name = "verified", nullable = false)
    @Builder.Default
    private Boolean verified = false;

    @Column(name = "locked", nullable = false)
    @Builder.Default
    private Boolean locked = false;

    @Column(name = "locked_by", length = 50)
    private String lockedBy;

    /**
     * Domain 객체로 변환
     */
    public MinutesSection toDomain() {
        // Reads minutesId rather than the association, so the lazy minutes proxy is not loaded
        // here.
        return MinutesSection.builder()
            .sectionId(this.sectionId)
            .minutesId(this.minutesId)
            .type(this.type)
            .title(this.title)
            .content(this.content)
            .order(this.order)
            .verified(this.verified)
            .locked(this.locked)
            .lockedBy(this.lockedBy)
            .build();
    }

    /**
     * Domain 객체에서 Entity로 변환
     */
    public static MinutesSectionEntity fromDomain(MinutesSection section) {
        // minutes is not set here, and minutesId is never written. The association must be
        // attached (linkMinutes) before persisting, since minutes_id is not null.
        return MinutesSectionEntity.builder()
            .sectionId(section.getSectionId())
            .minutesId(section.getMinutesId())
            .type(section.getType())
            .title(section.getTitle())
            .content(section.getContent())
            .order(section.getOrder())
            .verified(section.getVerified())
            .locked(section.getLocked())
            .lockedBy(section.getLockedBy())
            .build();
    }

    /**
     * 소속 회의록 연결 (minutes_id 기록)
     */
    public void linkMinutes(MinutesEntity minutes) {
        this.minutes = minutes;
    }

    /**
     * 섹션 제목/내용 수정
     */
    public void update(String title, String content) {
        this.title = title;
        this.content = content;
    }

    /**
     * 섹션 잠금
     */
    public void lock(String userId) {
        // No existing lock is checked, so a second call replaces the earlier holder in lockedBy.
        this.locked = true;
        this.lockedBy = userId;
    }

    /**
     * 섹션 잠금 해제
     */
    public void unlock() {
        // The holder is cleared with the flag, so an unlocked section names no holder.
        this.locked = false;
        this.lockedBy = null;
    }

    /**
     * 섹션 검증
     */
    public void verify() {
        this.verified = true;
    }
}
