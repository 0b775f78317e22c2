/*
 * Maps a meeting analysis between its domain object and its tables. Scalar fields are copied
 * directly, keywords live in a separate collection table keyed by analysis id, and agenda analyses
 * are kept as JSON text in one column. Conversion runs through a new Jackson ObjectMapper in each
 * direction. Neither direction throws on bad agenda data: reading falls back to an empty list, and
 * writing falls back to "[]".
 */
package com.evdalio.hgzero.meeting.infra.gateway.entity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.evdalio.hgzero.meeting.biz.domain.MeetingAnalysis;

import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의 분석 결과 JPA 엔티티
 */
@Entity
@Table(name = "meeting_analysis")
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MeetingAnalysisEntity {

    @Id
    @Column(name = "analysis_id")
    private String analysisId;

    @Column(name = "meeting_id", nullable = false)
    private String meetingId;

    @Column(name = "minutes_id", nullable = false)
    private String minutesId;

    /**
     * Stored as one row per keyword in meeting_keywords, joined on analysis_id. No order column is
     * declared.
     */
    @ElementCollection
    @CollectionTable(name = "meeting_keywords", joinColumns = @JoinColumn(name = "analysis_id"))
    @Column(name = "keyword")
    private List<String> keywords;

    /**
     * Holds a JSON array of agenda analyses, and fromDomain writes "[]" when there are none.
     */
    @Column(name = "agenda_analyses", columnDefinition = "TEXT")
    private String agendaAnalysesJson;

    @Column(name = "status")
    private String status;

    @Column(name = "completed_at")
    private LocalDateTime completedAt;

    @Column(name = "created_at")
    private LocalDateTime createdAt;

    /**
     * JPA 엔티티를 도메인 객체로 변환
     */
    public MeetingAnalysis toDomain() {
        // Parsing never throws, so a bad column value still gives a usable domain object with an
        // empty agenda list.
        List<MeetingAnalysis.AgendaAnalysis> agendaAnalyses = parseAgendaAnalyses();

        return MeetingAnalysis.builder()
                .analysisId(this.analysisId)
                .meetingId(this.meetingId)
                .minutesId(this.minutesId)
                .keywords(this.keywords)
                .agendaAnalyses(agendaAnalyses)
                .status(this.status)
                .completedAt(this.completedAt)
                .createdAt(this.createdAt)
                .build();
    }

    /**
     * JSON 문자열에서 AgendaAnalysis 리스트로 파싱
     */
    private List<MeetingAnalysis.AgendaAnalysis> parseAgendaAnalyses() {
        // Null, blank and "{}" all mean no analyses. "{}" is an object, which could not be read as
        // a list anyway.
        if (this.agendaAnalysesJson == null || this.agendaAnalysesJson.trim().isEmpty() 
            || "{}".equals(this.agendaAnalysesJson.trim())) {
            return List.of();
        }

        try {
            // A default mapper fails on properties the target type does not know, and that failure
            // falls into the catch below.
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.readValue(
                this.agendaAnalysesJson, 
                new TypeReference<List<MeetingAnalysis.AgendaAnalysis>>() {}
            );
        } catch (Exception e) {
            // Any parse failure gives an empty list and leaves the stored text untouched.
            return List.of();
        }
    }

    /**
     * 도메인 객체에서 JPA 엔티티로 변환
     */
    public static MeetingAnalysisEntity fromDomain(MeetingAnalysis domain) {
        // Always non-null text, since the helper returns "[]" on empty input or failure.
        String agendaAnalysesJson = convertAgendaAnalysesToJson(domain.getAgendaAnalyses());

        return MeetingAnalysisEntity.builder()
                .analysisId(domain.getAnalysisId())
                .meetingId(domain.getMeetingId())
                .minutesId(domain.getMinutesId())
                .keywords(domain.getKeywords())
                .agendaAnalysesJson(agendaAnalysesJson)
                .status(domain.getStatus())
                .completedAt(domain.getCompletedAt())
                .createdAt(domain.getCreatedAt())
                .build();
    }

    /**
     * AgendaAnalysis 리스트를 JSON 문자열로 변환
     */
    private static String convertAgendaAnalysesToJson(List<MeetingAnalysis.AgendaAnalysis> agendaAnalyses) {
        // Null and empty both become "[]", which parseAgendaAnalyses reads back as an empty list.
        if (agendaAnalyses == null || agendaAnalyses.isEmpty()) {
            return "[]";
        }

        try {
            ObjectMapper objectMapper = new ObjectMapper();
            return objectMapper.writeValueAsString(agendaAnalyses);
        } catch (Exception e) {
            // On a serialization failure the entity is still built, just with no agenda analyses.
            return "[]";
        }
    }
}
