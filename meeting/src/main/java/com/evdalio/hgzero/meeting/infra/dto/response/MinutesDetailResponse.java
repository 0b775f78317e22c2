/*
 * Holds the full detail view of one set of meeting minutes as an object tree: top-level minutes
 * metadata, a MeetingInfo with its participants, a DashboardInfo of summaries and statistics, and
 * a list of AgendaInfo entries. Every class exposes only getters, so values are fixed at
 * construction through the builders or the all-args constructors. Only the outer class offers
 * toBuilder for producing a modified copy. The no-args constructors leave reference fields null
 * and numeric fields zero. RelatedMinutes is shared by the dashboard and by each agenda.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 회의록 상세 조회 응답 DTO
 */
@Getter
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class MinutesDetailResponse {
    
    /**
     * Lombok's all-args constructor takes its parameters in field declaration order, so reordering
     * or inserting fields here changes the constructor signature for every positional caller.
     */
    private String minutesId;
    private String title;
    private String memo;
    private String status;
    private int version;
    private LocalDateTime createdAt;
    private LocalDateTime lastModifiedAt;
    private String createdBy;
    private String lastModifiedBy;

    /**
     * Fields not set on the builder stay null, so code reading an incomplete build must handle a
     * missing meeting, dashboard or agenda list.
     */
    private MeetingInfo meeting;
    private DashboardInfo dashboard;
    private List<AgendaInfo> agendas;

    /**
     * This builder has no toBuilder, so changing a nested instance means rebuilding it field by
     * field.
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class MeetingInfo {
        private String meetingId;
        private String title;
        private LocalDateTime scheduledAt;
        private LocalDateTime startedAt;
        private LocalDateTime endedAt;
        private String organizerId;
        private String organizerName;
        private String location;
        private int durationMinutes;
        private List<Participant> participants;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Participant {
        private String userId;
        private String name;
        private String role;
        private String avatarColor;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DashboardInfo {
        private List<KeyPoint> keyPoints;
        private List<String> keywords;
        private Statistics stats;
        private List<Decision> decisions;
        private TodoProgress todoProgress;
        private List<RelatedMinutes> relatedMinutes;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class KeyPoint {
        private int index;
        private String content;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Decision {
        private String content;
        private String decidedBy;
        private LocalDateTime decidedAt;
        private String background;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Statistics {
        /**
         * Primitive int counters default to 0 when the builder omits them, so an unset count
         * cannot be told apart from a real zero.
         */
        private int participantCount;
        private int durationMinutes;
        private int agendaCount;
        private int todoCount;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class TodoProgress {
        private int totalCount;
        private int completedCount;
        private int progressPercentage;
        private List<SimpleTodo> todos;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SimpleTodo {
        private String todoId;
        private String title;
        private String assigneeName;
        private String status;
        private String priority;
        private LocalDateTime dueDate;
        private String dueDayStatus;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RelatedMinutes {
        private String minutesId;
        private String title;
        private LocalDateTime meetingDate;
        private String author;
        private int relevancePercentage;
        private String relevanceLevel;
        private String summary;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AgendaInfo {
        private String agendaId;
        private String title;
        private int orderIndex;
        /**
         * For a boolean field named isVerified, Lombok generates the getter isVerified() rather
         * than isIsVerified().
         */
        private boolean isVerified;
        private String verifiedBy;
        private LocalDateTime verifiedAt;
        private AiSummary aiSummary;
        private AgendaDetails details;
        private List<RelatedMinutes> relatedMinutes;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AiSummary {
        private String content;
        private LocalDateTime generatedAt;
        private LocalDateTime modifiedAt;
    }

    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AgendaDetails {
        private List<String> discussions;
        private List<String> decisions;
    }
}
