package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.evdalio.hgzero.common.entity.BaseTimeEntity;
import com.evdalio.hgzero.meeting.biz.domain.AgendaSection;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 안건 항목 Entity
 * - agenda_sections 테이블과 매핑 (PK: id)
 * - BaseTimeEntity 상속
 */
@Entity
@Table(name = "agenda_sections")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgendaSectionEntity extends BaseTimeEntity {

    /**
     * 안건 항목 고유 ID (36자)
     */
    @Id
    @Column(name = "id", length = 36)
    private String id;

    /**
     * 회의록 ID
     */
    @Column(name = "minutes_id", length = 36, nullable = false)
    private String minutesId;

    /**
     * 회의 ID
     */
    @Column(name = "meeting_id", length = 50, nullable = false)
    private String meetingId;

    /**
     * 안건 번호 (1, 2, 3...)
     */
    @Column(name = "agenda_number", nullable = false)
    private Integer agendaNumber;

    /**
     * 안건 제목
     */
    @Column(name = "agenda_title", length = 200, nullable = false)
    private String agendaTitle;

    // ========== 논의 내용 (6개) ==========

    /**
     * AI 요약 (짧은 버전)
     */
    @Column(name = "ai_summary_short", columnDefinition = "TEXT")
    private String aiSummaryShort;

    /**
     * 논의 내용
     */
    @Column(name = "discussions", columnDefinition = "TEXT")
    private String discussions;

    /**
     * 결정사항
     */
    @Column(name = "decisions", columnDefinition = "TEXT")
    private String decisions;

    /**
     * 의견
     */
    @Column(name = "opinions", columnDefinition = "TEXT")
    private String opinions;

    /**
     * 보류사항
     */
    @Column(name = "pending_items", columnDefinition = "TEXT")
    private String pendingItems;

    /**
     * To-do
     */
    @Column(name = "todos", columnDefinition = "TEXT")
    private String todos;

    /**
     * Domain 객체로 변환
     *
     * @return AgendaSection 도메인 객체
     */
    public AgendaSection toDomain() {
        return AgendaSection.builder()
                .id(this.id)
                .minutesId(this.minutesId)
                .meetingId(this.meetingId)
                .agendaNumber(this.agendaNumber)
                .agendaTitle(this.agendaTitle)
                .aiSummaryShort(this.aiSummaryShort)
                .discussions(this.discussions)
                .decisions(this.decisions)
                .opinions(this.opinions)
                .pendingItems(this.pendingItems)
                .todos(this.todos)
                .createdAt(this.getCreatedAt())
                .updatedAt(this.getUpdatedAt())
                .build();
    }

    /**
     * Domain 객체로부터 Entity 생성
     *
     * @param domain AgendaSection 도메인 객체
     * @return AgendaSectionEntity
     */
    public static AgendaSectionEntity fromDomain(AgendaSection domain) {
        // Copies only the eleven columns declared in this class. Lombok's @Builder covers only
        // this class's own fields, so any createdAt or updatedAt on the domain object is not
        // carried into the entity. A null domain argument throws NullPointerException at the first
        // getter call.
        return AgendaSectionEntity.builder()
                .id(domain.getId())
                .minutesId(domain.getMinutesId())
                .meetingId(domain.getMeetingId())
                .agendaNumber(domain.getAgendaNumber())
                .agendaTitle(domain.getAgendaTitle())
                .aiSummaryShort(domain.getAiSummaryShort())
                .discussions(domain.getDiscussions())
                .decisions(domain.getDecisions())
                .opinions(domain.getOpinions())
                .pendingItems(domain.getPendingItems())
                .todos(domain.getTodos())
                .build();
    }
}
