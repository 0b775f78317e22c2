/*
 * Holds the summary of an ended meeting: overall counts and keywords plus nested per-agenda
 * entries. Lombok generates getters and builders, so instances are built via builder() and have no
 * setters afterwards.
 */
package com.evdalio.hgzero.meeting.biz.dto;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class MeetingEndDTO {

    private final String title;
    private final int participantCount;
    private final int durationMinutes;
    private final int agendaCount;
    private final int todoCount;
    private final List<String> keywords;
    private final List<AgendaSummaryDTO> agendaSummaries;

    /**
     * Each agenda entry pairs a short AI summary with its discussion, decisions, pending items and
     * to-do titles.
     */
    @Getter
    @Builder
    public static class AgendaSummaryDTO {
        private final String title;
        private final String aiSummaryShort;
        private final AgendaDetailsDTO details;
        private final List<TodoSummaryDTO> todos;
    }

    @Getter
    @Builder
    public static class AgendaDetailsDTO {
        private final String discussion;
        private final List<String> decisions;
        private final List<String> pending;
    }

    @Getter
    @Builder
    public static class TodoSummaryDTO {
        private final String title;
    }
}
