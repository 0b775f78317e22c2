package com.evdalio.hgzero.meeting.biz.dto;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 대시보드 정보 전송 객체
 */
@Getter
@Builder
public class DashboardDTO {
    
    /**
     * Keeps the order of the dashboard's upcoming meetings, and each startTime is that meeting's
     * scheduled time.
     */
    private final List<UpcomingMeetingDTO> upcomingMeetings;
    private final List<ActiveTodoDTO> activeTodos;
    private final List<RecentMinutesDTO> myMinutes;
    /**
     * activeTodosCount is taken from the domain statistics' pending count, not from the size of
     * activeTodos, so the two are derived independently.
     */
    private final StatisticsDTO statistics;
    
    /**
     * Dashboard Entity를 DTO로 변환
     */
    public static DashboardDTO from(Dashboard dashboard) {
        return DashboardDTO.builder()
                .upcomingMeetings(dashboard.getUpcomingMeetings().stream()
                        .map(meeting -> UpcomingMeetingDTO.builder()
                                .meetingId(meeting.getMeetingId())
                                .title(meeting.getTitle())
                                .startTime(meeting.getScheduledAt())
                                .endTime(null)
                                .location(null)
                                .participantCount(meeting.getParticipants() != null ? meeting.getParticipants().size() : 0)
                                .status(meeting.getStatus())
                                .build())
                        .toList())
                .activeTodos(dashboard.getAssignedTodos().stream()
                        .filter(todo -> "PENDING".equals(todo.getStatus()) || "IN_PROGRESS".equals(todo.getStatus()))
                        .map(todo -> ActiveTodoDTO.builder()
                                .todoId(todo.getTodoId())
                                .content(todo.getDescription())
                                .dueDate(todo.getDueDate() != null ? todo.getDueDate().toString() : null)
                                .priority(todo.getPriority())
                                .status(todo.getStatus())
                                .minutesId(todo.getMinutesId())
                                .build())
                        .toList())
                .myMinutes(dashboard.getRecentMinutes().stream()
                        .map(minutes -> RecentMinutesDTO.builder()
                                .minutesId(minutes.getMinutesId())
                                .title(minutes.getTitle())
                                .meetingDate(minutes.getCreatedAt())
                                .status(minutes.getStatus())
                                .participantCount(0)
                                .lastModified(minutes.getLastModifiedAt())
                                .build())
                        .toList())
                .statistics(StatisticsDTO.builder()
                        .upcomingMeetingsCount(dashboard.getStatistics().getScheduledMeetings())
                        .activeTodosCount(dashboard.getStatistics().getPendingTodos())
                        .todoCompletionRate(dashboard.getStatistics().getTotalTodos() > 0 ? 
                                (double) dashboard.getStatistics().getCompletedTodos() / dashboard.getStatistics().getTotalTodos() * 100 : 0.0)
                        .build())
                .build();
    }
    
    /**
     * 예정된 회의 정보
     */
    @Getter
    @Builder
    public static class UpcomingMeetingDTO {
        private final String meetingId;
        private final String title;
        private final LocalDateTime startTime;
        private final LocalDateTime endTime;
        private final String location;
        /**
         * Size of the meeting's participant list, or 0 when that list is null.
         */
        private final Integer participantCount;
        private final String status;
    }
    
    /**
     * 활성 할일 정보
     */
    @Getter
    @Builder
    public static class ActiveTodoDTO {
        private final String todoId;
        private final String content;
        /**
         * Text form of the domain due date from toString, or null when no due date is set.
         */
        private final String dueDate;
        private final String priority;
        private final String status;
        private final String minutesId;
    }
    
    /**
     * 최근 회의록 정보
     */
    @Getter
    @Builder
    public static class RecentMinutesDTO {
        private final String minutesId;
        private final String title;
        /**
         * Filled from the minutes' creation time.
         */
        private final LocalDateTime meetingDate;
        private final String status;
        private final Integer participantCount;
        private final LocalDateTime lastModified;
    }
    
    /**
     * 대시보드 통계 정보
     */
    @Getter
    @Builder
    public static class StatisticsDTO {
        private final Integer upcomingMeetingsCount;
        private final Integer activeTodosCount;
        /**
         * Percentage from 0 upward, already multiplied by 100 rather than a fraction.
         */
        private final Double todoCompletionRate; // 백분율
    }
}
