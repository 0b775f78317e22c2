package com.evdalio.hgzero.meeting.biz.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

/**
 * 대시보드 정보 도메인 클래스
 * 사용자별 개인화된 회의 관련 정보 종합
 */
@Getter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Dashboard {
    
    private String userId;
    private String period;
    private List<Meeting> upcomingMeetings;
    private List<Minutes> recentMinutes;
    private List<Todo> assignedTodos;
    private Statistics statistics;
    
    /**
     * 통계 정보
     */
    @Getter
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Statistics {
        // 회의 통계
        private Integer totalMeetings;
        /**
         * Counts are boxed Integers, so any the builder omits stay null, and nothing here checks
         * that they add up to the totals.
         */
        private Integer scheduledMeetings;
        private Integer inProgressMeetings;
        private Integer completedMeetings;
        
        // 회의록 통계
        private Integer totalMinutes;
        private Integer draftMinutes;
        private Integer finalizedMinutes;
        
        // Todo 통계
        private Integer totalTodos;
        private Integer pendingTodos;
        private Integer completedTodos;
        private Integer overdueTodos;
    }
}
