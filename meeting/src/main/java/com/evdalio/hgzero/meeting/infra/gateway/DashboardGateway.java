package com.evdalio.hgzero.meeting.infra.gateway;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.usecase.out.DashboardReader;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MeetingEntity;
import com.evdalio.hgzero.meeting.infra.gateway.entity.MinutesEntity;
import com.evdalio.hgzero.meeting.infra.gateway.entity.TodoEntity;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MeetingParticipantJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.MinutesJpaRepository;
import com.evdalio.hgzero.meeting.infra.gateway.repository.TodoJpaRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 대시보드 데이터 조회 게이트웨이 구현체
 * DashboardReader 인터페이스를 구현하여 JPA Repository를 통해 데이터 조회
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class DashboardGateway implements DashboardReader {

    /**
     * Every query below goes through these four repositories, and this class only reads from them.
     */
    private final MeetingJpaRepository meetingJpaRepository;
    private final MeetingParticipantJpaRepository meetingParticipantJpaRepository;
    private final MinutesJpaRepository minutesJpaRepository;
    private final TodoJpaRepository todoJpaRepository;

    /**
     * The three parts use different windows: meetings from now to 30 days ahead, minutes created
     * in the last 7 days, and meeting statistics over the last 30 days, while the period label is
     * fixed to "7days". Each window comes from its own call to LocalDateTime.now(), so their edges
     * can differ by the time between calls.
     */
    @Override
    public Dashboard getDashboardByUserId(String userId) {
        log.info("대시보드 데이터 조회 시작 - userId: {}", userId);

        // 1. 예정된 회의 조회
        List<Meeting> upcomingMeetings = getUpcomingMeetings(userId);
        
        // 2. 최근 회의록 조회
        List<Minutes> recentMinutes = getRecentMinutes(userId);

        // 3. 통계 계산
        Dashboard.Statistics statistics = calculateStatistics(userId);

        // 4. 대시보드 객체 생성
        Dashboard dashboard = Dashboard.builder()
                .userId(userId)
                .period("7days")
                .upcomingMeetings(upcomingMeetings)
                .recentMinutes(recentMinutes)
                .assignedTodos(new ArrayList<>())
                .statistics(statistics)
                .build();

        log.info("대시보드 데이터 조회 완료 - userId: {}, 예정 회의: {}개, 최근 회의록: {}개", 
                userId, upcomingMeetings.size(), recentMinutes.size());

        return dashboard;
    }

    /**
     * One window [period start, now] feeds minutes and meeting statistics; upcoming meetings take
     * the default window from now on. An unknown period falls back to 7 days, and a null period
     * fails in calculateStartTime.
     */
    @Override
    public Dashboard getDashboardByUserIdAndPeriod(String userId, String period) {
        log.info("기간별 대시보드 데이터 조회 시작 - userId: {}, period: {}", userId, period);

        // 기간 계산
        LocalDateTime startTime = calculateStartTime(period);
        // Taken after the start so the window ends at the moment of the query; with period
        // "30days" it runs from exactly 30 days before this call up to it.
        LocalDateTime endTime = LocalDateTime.now();

        // 1. 예정된 회의 조회 (향후 30일)
        List<Meeting> upcomingMeetings = getUpcomingMeetings(userId);
        
        // 2. 기간별 최근 회의록 조회
        List<Minutes> recentMinutes = getRecentMinutesByPeriod(userId, startTime, endTime);

        // 3. 기간별 통계 계산
        Dashboard.Statistics statistics = calculateStatisticsByPeriod(userId, startTime, endTime);

        // 4. 대시보드 객체 생성
        Dashboard dashboard = Dashboard.builder()
                .userId(userId)
                .period(period)
                .upcomingMeetings(upcomingMeetings)
                .recentMinutes(recentMinutes)
                .assignedTodos(new ArrayList<>())
                .statistics(statistics)
                .build();

        log.info("기간별 대시보드 데이터 조회 완료 - userId: {}, period: {}", userId, period);

        return dashboard;
    }

    /**
     * 예정된 회의 조회 (향후 30일)
     */
    private List<Meeting> getUpcomingMeetings(String userId) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime endTime = now.plusDays(30);

        return getUpcomingMeetingsByPeriod(userId, now, endTime);
    }

    /**
     * 기간별 예정된 회의 조회
     */
    private List<Meeting> getUpcomingMeetingsByPeriod(String userId, LocalDateTime startTime, LocalDateTime endTime) {
        // 사용자가 주최하거나 참석하는 회의들을 조회
        Set<String> userMeetingIds = new HashSet<>();
        
        // 1. 사용자가 주최하는 회의
        List<MeetingEntity> organizerMeetings = meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
                .stream()
                .filter(m -> userId.equals(m.getOrganizerId()))
                .filter(m -> "SCHEDULED".equals(m.getStatus()) || "IN_PROGRESS".equals(m.getStatus()))
                .toList();
        
        // Organizer matches go into the ID set first, and the set drops the duplicate when the
        // same meeting is also found through a participant row.
        organizerMeetings.forEach(m -> userMeetingIds.add(m.getMeetingId()));

        // 2. 사용자가 참석하는 회의
        List<String> participantMeetingIds = meetingParticipantJpaRepository.findByUserId(userId)
                .stream()
                .map(p -> p.getMeetingId())
                .toList();

        // Queries the same window again and keeps meetings whose ID is among the user's
        // participant rows; contains on a List scans it, so cost grows with participant rows times
        // meetings in the window.
        List<MeetingEntity> participantMeetings = meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
                .stream()
                .filter(m -> participantMeetingIds.contains(m.getMeetingId()))
                .filter(m -> "SCHEDULED".equals(m.getStatus()) || "IN_PROGRESS".equals(m.getStatus()))
                .toList();
                
        // Worked case: 4 organized and 8 attended meetings with 2 in both give 10 IDs in the set.
        // The pass below loads the window a third time, keeps those IDs with an active status,
        // sorts by scheduledAt ascending and returns at most the 10 earliest.
        participantMeetings.forEach(m -> userMeetingIds.add(m.getMeetingId()));

        // 3. 합집합 후 시간순 정렬
        return meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
                .stream()
                .filter(m -> userMeetingIds.contains(m.getMeetingId()))
                .filter(m -> "SCHEDULED".equals(m.getStatus()) || "IN_PROGRESS".equals(m.getStatus()))
                .sorted((m1, m2) -> m1.getScheduledAt().compareTo(m2.getScheduledAt()))
                .limit(10) // 최대 10개
                .map(MeetingEntity::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * 최근 회의록 조회 (최근 7일)
     */
    private List<Minutes> getRecentMinutes(String userId) {
        LocalDateTime startTime = LocalDateTime.now().minusDays(7);
        return getRecentMinutesByPeriod(userId, startTime, LocalDateTime.now());
    }

    /**
     * 기간별 최근 회의록 조회
     */
    private List<Minutes> getRecentMinutesByPeriod(String userId, LocalDateTime startTime, LocalDateTime endTime) {
        // 사용자가 작성한 회의록과 참석한 회의의 회의록들
        Set<String> userMinutesIds = new HashSet<>();

        // 1. 사용자가 작성한 회의록
        List<MinutesEntity> createdMinutes = minutesJpaRepository.findByCreatedBy(userId)
                .stream()
                .filter(m -> m.getCreatedAt().isAfter(startTime) && m.getCreatedAt().isBefore(endTime))
                .toList();

        // Both bounds are exclusive because of isAfter and isBefore, so minutes created exactly at
        // the start or end instant are left out; the same test applies to participant minutes
        // below.
        createdMinutes.forEach(m -> userMinutesIds.add(m.getMinutesId()));

        // 2. 사용자가 참석한 회의의 회의록
        List<String> participantMeetingIds = meetingParticipantJpaRepository.findByUserId(userId)
                .stream()
                .map(p -> p.getMeetingId())
                .toList();

        // Loads every minutes row and keeps those of meetings the user has a participant row for
        // and created inside the window. Minutes of meetings the user only organizes are picked up
        // only if the user created them.
        List<MinutesEntity> participatedMinutes = minutesJpaRepository.findAll()
                .stream()
                .filter(m -> participantMeetingIds.contains(m.getMeetingId()))
                .filter(m -> m.getCreatedAt().isAfter(startTime) && m.getCreatedAt().isBefore(endTime))
                .toList();
                
        participatedMinutes.forEach(m -> userMinutesIds.add(m.getMinutesId()));

        // 3. 합집합 후 최신순 정렬
        return minutesJpaRepository.findAll()
                .stream()
                .filter(m -> userMinutesIds.contains(m.getMinutesId()))
                .sorted((m1, m2) -> {
                    // The sort key is updatedAt when present, else createdAt, newest first, so
                    // minutes edited today rank above minutes created yesterday and never edited.
                    // Membership was decided by createdAt alone, so minutes created before the
                    // window stay out however recently they were edited.
                    LocalDateTime time1 = m1.getUpdatedAt() != null ? m1.getUpdatedAt() : m1.getCreatedAt();
                    LocalDateTime time2 = m2.getUpdatedAt() != null ? m2.getUpdatedAt() : m2.getCreatedAt();
                    return time2.compareTo(time1); // 최신순
                })
                .limit(10) // 최대 10개
                .map(MinutesEntity::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * 전체 통계 계산 (최근 30일)
     */
    private Dashboard.Statistics calculateStatistics(String userId) {
        LocalDateTime startTime = LocalDateTime.now().minusDays(30);
        LocalDateTime endTime = LocalDateTime.now();
        
        return calculateStatisticsByPeriod(userId, startTime, endTime);
    }

    /**
     * 기간별 통계 계산
     */
    private Dashboard.Statistics calculateStatisticsByPeriod(String userId, LocalDateTime startTime, LocalDateTime endTime) {
        // 1. 회의 통계
        Set<String> userMeetingIds = new HashSet<>();
        // Meeting IDs come from organizer rows and participant rows with no time or status filter;
        // the window is applied only when matching against meetings scheduled in it below.
        meetingJpaRepository.findByOrganizerId(userId)
                .forEach(m -> userMeetingIds.add(m.getMeetingId()));
        
        meetingParticipantJpaRepository.findByUserId(userId)
                .stream()
                .map(p -> p.getMeetingId())
                .forEach(userMeetingIds::add);

        List<MeetingEntity> periodMeetings = meetingJpaRepository.findByScheduledAtBetween(startTime, endTime)
                .stream()
                .filter(m -> userMeetingIds.contains(m.getMeetingId()))
                .toList();

        // The total includes meetings of any status, so it can exceed the sum of the three status
        // counts that follow.
        long totalMeetings = periodMeetings.size();
        long scheduledMeetings = periodMeetings.stream().filter(m -> "SCHEDULED".equals(m.getStatus())).count();
        long inProgressMeetings = periodMeetings.stream().filter(m -> "IN_PROGRESS".equals(m.getStatus())).count();
        long completedMeetings = periodMeetings.stream().filter(m -> "COMPLETED".equals(m.getStatus())).count();

        // 2. 회의록 통계 (전체 기간에서 계산)
        Set<String> userMinutesIds = new HashSet<>();
        // Minutes statistics cover every minutes the user created plus every minutes of any
        // meeting the user organizes or joins, found with one findByMeetingId query per meeting
        // ID.
        minutesJpaRepository.findByCreatedBy(userId)
                .forEach(m -> userMinutesIds.add(m.getMinutesId()));
        
        userMeetingIds.forEach(meetingId -> 
                minutesJpaRepository.findByMeetingId(meetingId)
                        .forEach(m -> userMinutesIds.add(m.getMinutesId())));

        // Filtering findAll by the ID set makes each minutes count once even when it was found
        // both as created by the user and through a meeting.
        List<MinutesEntity> userMinutes = minutesJpaRepository.findAll()
                .stream()
                .filter(m -> userMinutesIds.contains(m.getMinutesId()))
                .toList();

        long totalMinutes = userMinutes.size();
        long draftMinutes = userMinutes.stream().filter(m -> "DRAFT".equals(m.getStatus())).count();
        long finalizedMinutes = userMinutes.stream().filter(m -> "FINALIZED".equals(m.getStatus())).count();

        // 3. 할일 통계 (전체 기간에서 계산)
        List<TodoEntity> userTodos = todoJpaRepository.findByAssigneeId(userId);

        long totalTodos = userTodos.size();
        long pendingTodos = userTodos.stream().filter(t -> "PENDING".equals(t.getStatus())).count();
        long completedTodos = userTodos.stream().filter(t -> "COMPLETED".equals(t.getStatus())).count();
        long overdueTodos = userTodos.stream()
                .filter(t -> t.getDueDate() != null && LocalDate.now().isAfter(t.getDueDate()))
                .filter(t -> !"COMPLETED".equals(t.getStatus()))
                .count();

        // Counts are narrowed from long to int for the builder.
        return Dashboard.Statistics.builder()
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
    }

    /**
     * 기간 문자열로부터 시작 시간 계산
     */
    private LocalDateTime calculateStartTime(String period) {
        LocalDateTime now = LocalDateTime.now();
        
        // Lower-cased first, so "Week" and "WEEK" match "week". "week" and "7days" give the same
        // start. "month" subtracts a calendar month, which is 28 to 31 days back, while "30days"
        // is always 30.
        return switch (period.toLowerCase()) {
            case "1day" -> now.minusDays(1);
            case "3days" -> now.minusDays(3);
            case "7days" -> now.minusDays(7);
            case "30days" -> now.minusDays(30);
            case "90days" -> now.minusDays(90);
            case "week" -> now.minusWeeks(1);
            case "month" -> now.minusMonths(1);
            case "quarter" -> now.minusMonths(3);
            case "year" -> now.minusYears(1);
            // Any other string falls back to 7 days, while the dashboard still carries the period
            // text exactly as given.
            default -> now.minusDays(7); // 기본값: 7일
        };
    }
}
