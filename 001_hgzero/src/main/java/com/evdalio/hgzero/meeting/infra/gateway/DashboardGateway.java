package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.usecase.out.DashboardReader;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.TodoJpaRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 대시보드 Gateway 구현체
 * DashboardReader 인터페이스 구현
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class DashboardGateway implements DashboardReader {

    private final MeetingJpaRepository meetingJpaRepository;
    private final MinutesJpaRepository minutesJpaRepository;
    private final TodoJpaRepository todoJpaRepository;

    @Override
    public Dashboard getDashboardByUserId(String userId) {
        // Every statistic runs its own repository query, so the numbers are not read from one
        // snapshot and can disagree if rows change between calls.
        log.debug("Getting dashboard for user: {}", userId);
        
        // 회의 통계
        long totalMeetings = meetingJpaRepository.findByOrganizerId(userId).size();
        // Statuses are matched as exact strings. totalMeetings counts meetings of every status, so
        // it can be larger than the sum of these three counts.
        long scheduledMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "SCHEDULED").size();
        long inProgressMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "IN_PROGRESS").size();
        long completedMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "COMPLETED").size();
        
        // 회의록 통계
        long totalMinutes = minutesJpaRepository.findByCreatedBy(userId).size();
        // Draft and finalized counts are filtered in memory. Minutes in any other status are
        // counted only in totalMinutes.
        long draftMinutes = minutesJpaRepository.findByCreatedBy(userId).stream()
            .filter(m -> "DRAFT".equals(m.getStatus())).count();
        long finalizedMinutes = minutesJpaRepository.findByCreatedBy(userId).stream()
            .filter(m -> "FINALIZED".equals(m.getStatus())).count();
        
        // 할일 통계
        long totalTodos = todoJpaRepository.findByAssigneeId(userId).size();
        long pendingTodos = todoJpaRepository.findByAssigneeIdAndStatus(userId, "PENDING").size();
        long completedTodos = todoJpaRepository.findByAssigneeIdAndStatus(userId, "COMPLETED").size();
        long overdueTodos = todoJpaRepository.findByAssigneeId(userId).stream()
            .filter(todo -> todo.getDueDate() != null && 
                   LocalDate.now().isAfter(todo.getDueDate()) && 
                   !"COMPLETED".equals(todo.getStatus())).count();
        
        // The (int) casts assume each count fits in an int.
        Dashboard.Statistics statistics = Dashboard.Statistics.builder()
            .totalMeetings((int) totalMeetings)
            .scheduledMeetings((int) scheduledMeetings)
            .inProgressMeetings((int) inProgressMeetings)
            .completedMeetings((int) completedMeetings)
            .totalMinutes((int) totalMinutes)
            .draftMinutes((int) draftMinutes)
            .finalizedMinutes((int) finalizedMinutes)
            .totalTodos((int) totalTodos)
            .pendingTodos((int) pendingTodos)
            .completedTodos((int) completedTodos)
            .overdueTodos((int) overdueTodos)
            .build();
        
        return Dashboard.builder()
            .userId(userId)
            .statistics(statistics)
            .build();
    }

    @Override
    public Dashboard getDashboardByUserIdAndPeriod(String userId, String period) {
        log.debug("Getting dashboard for user: {} with period: {}", userId, period);
        
        // A null period throws from calculateStartTime.
        LocalDateTime startTime = calculateStartTime(period);
        // endTime is the current moment, so meetings scheduled later are left out even when their
        // status is SCHEDULED.
        LocalDateTime endTime = LocalDateTime.now();
        
        // 회의 통계 (기간별)
        long totalMeetings = meetingJpaRepository.findByOrganizerId(userId).stream()
            .filter(m -> m.getScheduledAt().isAfter(startTime) && m.getScheduledAt().isBefore(endTime))
            .count();
        // Both bounds are exclusive, so a meeting at exactly startTime or endTime is not counted.
        // Every meeting needs a non-null scheduledAt, or the filter throws.
        long scheduledMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "SCHEDULED").stream()
            .filter(m -> m.getScheduledAt().isAfter(startTime) && m.getScheduledAt().isBefore(endTime))
            .count();
        long inProgressMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "IN_PROGRESS").stream()
            .filter(m -> m.getScheduledAt().isAfter(startTime) && m.getScheduledAt().isBefore(endTime))
            .count();
        long completedMeetings = meetingJpaRepository.findByOrganizerIdAndStatus(userId, "COMPLETED").stream()
            .filter(m -> m.getScheduledAt().isAfter(startTime) && m.getScheduledAt().isBefore(endTime))
            .count();
        
        // 회의록 통계
        long totalMinutes = minutesJpaRepository.findByCreatedBy(userId).size();
        long draftMinutes = minutesJpaRepository.findByCreatedBy(userId).stream()
            .filter(m -> "DRAFT".equals(m.getStatus())).count();
        long finalizedMinutes = minutesJpaRepository.findByCreatedBy(userId).stream()
            .filter(m -> "FINALIZED".equals(m.getStatus())).count();
        
        // 할일 통계
        long totalTodos = todoJpaRepository.findByAssigneeId(userId).size();
        long pendingTodos = todoJpaRepository.findByAssigneeIdAndStatus(userId, "PENDING").size();
        long completedTodos = todoJpaRepository.findByAssigneeIdAndStatus(userId, "COMPLETED").size();
        long overdueTodos = todoJpaRepository.findByAssigneeId(userId).stream()
            .filter(todo -> todo.getDueDate() != null && 
                   LocalDate.now().isAfter(todo.getDueDate()) && 
                   !"COMPLETED".equals(todo.getStatus())).count();
        
        Dashboard.Statistics statistics = Dashboard.Statistics.builder()
            .totalMeetings((int) totalMeetings)
            .scheduledMeetings((int) scheduledMeetings)
            .inProgressMeetings((int) inProgressMeetings)
            .completedMeetings((int) completedMeetings)
            .totalMinutes((int) totalMinutes)
            .draftMinutes((int) draftMinutes)
            .finalizedMinutes((int) finalizedMinutes)
            .totalTodos((int) totalTodos)
            .pendingTodos((int) pendingTodos)
            .completedTodos((int) completedTodos)
            .overdueTodos((int) overdueTodos)
            .build();
        
        return Dashboard.builder()
            .userId(userId)
            .period(period)
            .statistics(statistics)
            .build();
    }

    /**
     * 기간에 따른 시작 시간 계산
     * @param period 기간 (WEEK, MONTH, QUARTER, YEAR)
     * @return 시작 시간
     */
    private LocalDateTime calculateStartTime(String period) {
        LocalDateTime now = LocalDateTime.now();
        
        // Matching ignores case, so "week" selects WEEK. Any unlisted value falls back to one
        // month.
        switch (period.toUpperCase()) {
            case "WEEK":
                return now.minusWeeks(1);
            case "MONTH":
                // minusMonths clamps to the last valid day, so the 31st steps back to the 30th
                // when the previous month has 30 days.
                return now.minusMonths(1);
            case "QUARTER":
                // This goes three months back from now, not to the start of a calendar quarter.
                return now.minusMonths(3);
            case "YEAR":
                return now.minusYears(1);
            default:
                return now.minusMonths(1);
        }
    }
}
