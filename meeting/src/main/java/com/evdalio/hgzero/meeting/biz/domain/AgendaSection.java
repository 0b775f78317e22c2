/*
 * Carries one agenda item's part of meeting minutes. Lombok supplies getters, a builder and
 * constructors but no setters, so values are fixed once the object is built.
 */
package com.evdalio.hgzero.meeting.biz.domain;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 안건별 회의록 섹션 엔티티
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AgendaSection {

    private String id;
    /**
     * Points to the parent minutes and meeting by id strings, not by object references.
     */
    private String minutesId;
    private String meetingId;
    private Integer agendaNumber;
    private String agendaTitle;
    private String aiSummaryShort;
    private String discussions;
    private String decisions;
    private String opinions;
    private String pendingItems;
    private String todos;
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;
}
