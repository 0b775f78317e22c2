package com.evdalio.hgzero.meeting.infra.mapper;

import com.evdalio.hgzero.meeting.biz.domain.Dashboard;
import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Minutes;
import com.evdalio.hgzero.meeting.biz.usecase.out.ParticipantReader;
import com.evdalio.hgzero.meeting.infra.dto.response.DashboardResponse;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Component;

/**
 * Dashboard 응답 매퍼
 */
@Component
@RequiredArgsConstructor
public class DashboardResponseMapper {

    /**
     * Queried once per minutes entry, to count participants by that entry's meeting id.
     */
    private final ParticipantReader participantReader;
    
    /**
     * Dashboard를 Response로 변환
     */
    public DashboardResponse toResponse(Dashboard dashboard) {
        if (dashboard == null) {
            return null;
        }
        
        return DashboardResponse.builder()
            .upcomingMeetings(toUpcomingMeetingResponses(dashboard.getUpcomingMeetings()))
            .myMinutes(toRecentMinutesResponses(dashboard.getRecentMinutes()))
            .statistics(toStatisticsResponse(dashboard.getStatistics()))
            .build();
    }
    
    /**
     * 예정 회의 목록 변환
     */
    private List<DashboardResponse.UpcomingMeetingResponse> toUpcomingMeetingResponses(
            List<Meeting> meetings) {
        // Both null and empty give Collections.emptyList(), which is immutable, so callers must
        // not add to the returned list.
        if (meetings == null || meetings.isEmpty()) {
            return Collections.emptyList();
        }
        
        return meetings.stream()
            .map(this::toUpcomingMeetingResponse)
            .collect(Collectors.toList());
    }
    
    /**
     * 예정 회의 단일 변환
     */
    private DashboardResponse.UpcomingMeetingResponse toUpcomingMeetingResponse(Meeting meeting) {
        // participantCount falls back to 0 when the meeting has no participant list, and startTime
        // is taken from scheduledAt.
        return DashboardResponse.UpcomingMeetingResponse.builder()
            .meetingId(meeting.getMeetingId())
            .title(meeting.getTitle())
            .startTime(meeting.getScheduledAt())
            .endTime(meeting.getEndTime())
            .location(meeting.getLocation())
            .participantCount(meeting.getParticipants() != null ? 
                meeting.getParticipants().size() : 0)
            .status(meeting.getStatus())
            .build();
    }
    
    /**
     * 최근 회의록 목록 변환
     */
    private List<DashboardResponse.RecentMinutesResponse> toRecentMinutesResponses(
            List<Minutes> minutes) {
        if (minutes == null || minutes.isEmpty()) {
            return Collections.emptyList();
        }
        
        return minutes.stream()
            .map(this::toRecentMinutesResponse)
            .collect(Collectors.toList());
    }
    
    /**
     * 최근 회의록 단일 변환
     */
    private DashboardResponse.RecentMinutesResponse toRecentMinutesResponse(Minutes minutes) {
        // meetingDate is filled from createdAt, and lastModified falls back to createdAt when no
        // modification time is set, so an unedited entry shows its creation time in both.
        return DashboardResponse.RecentMinutesResponse.builder()
            .minutesId(minutes.getMinutesId())
            .title(minutes.getTitle())
            .meetingDate(minutes.getCreatedAt()) // createdAt 사용
            .status(minutes.getStatus())
            .participantCount(participantReader.countParticipantsByMeetingId(minutes.getMeetingId()))
            .lastModified(minutes.getLastModifiedAt() != null ? 
                minutes.getLastModifiedAt() : minutes.getCreatedAt())
            .build();
    }
    
    /**
     * 통계 변환
     */
    private DashboardResponse.StatisticsResponse toStatisticsResponse(
            Dashboard.Statistics statistics) {
        // Without statistics the response still carries a zero count and a 0.0 rate, so clients
        // never receive null statistics.
        if (statistics == null) {
            return DashboardResponse.StatisticsResponse.builder()
                .upcomingMeetingsCount(0)
                .todoCompletionRate(0.0)
                .build();
        }
        
        // 할 일 완료율 계산
        double todoCompletionRate = 0.0;
        // Null totals count as 0, so the unboxing below cannot fail on a missing value.
        int totalTodos = statistics.getTotalTodos() != null ? 
            statistics.getTotalTodos() : 0;
        int completedTodos = statistics.getCompletedTodos() != null ? 
            statistics.getCompletedTodos() : 0;
            
        // Skipping a zero total avoids 0.0/0 giving NaN. The cast before dividing avoids integer
        // division: 3 completed of 4 gives 3.0/4 = 0.75, times 100 = 75.0, where int math would
        // give 0.
        if (totalTodos > 0) {
            todoCompletionRate = (double) completedTodos / totalTodos * 100.0;
        }
        
        // upcomingMeetingsCount comes from the scheduledMeetings statistic, not from the size of
        // the upcoming meetings list, so the two can differ.
        return DashboardResponse.StatisticsResponse.builder()
            .upcomingMeetingsCount(statistics.getScheduledMeetings() != null ? 
                statistics.getScheduledMeetings() : 0)
            .todoCompletionRate(todoCompletionRate)
            .build();
    }
}
