/*
 * Converts a business-layer dashboard DTO into an immutable, Swagger-documented API response. The
 * outer from method hands off to the from factories of three nested response types: each
 * upcoming-meeting entry and each recent-minutes entry is mapped one by one, and the statistics
 * block is mapped once. Every field is final and set only through the Lombok builder, so each
 * instance is fully built in one call and afterwards only read through getters.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import com.evdalio.hgzero.meeting.biz.dto.DashboardDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 대시보드 응답 DTO
 */
@Getter
@Builder
@Schema(description = "대시보드 응답")
public class DashboardResponse {

    @Schema(description = "예정된 회의 목록")
    private final List<UpcomingMeetingResponse> upcomingMeetings;

    @Schema(description = "최근 회의록 목록")
    private final List<RecentMinutesResponse> myMinutes;

    @Schema(description = "통계 정보")
    private final StatisticsResponse statistics;

    /**
     * DTO로부터 응답 생성
     */
    public static DashboardResponse from(DashboardDTO dto) {
        // The DTO, both of its lists and its statistics object must be non-null, or stream() or
        // the nested from call throws NullPointerException. Stream.toList keeps source order and
        // returns an unmodifiable list, so an empty source gives an empty, read-only list.
        return DashboardResponse.builder()
                .upcomingMeetings(dto.getUpcomingMeetings().stream()
                        .map(UpcomingMeetingResponse::from)
                        .toList())
                .myMinutes(dto.getMyMinutes().stream()
                        .map(RecentMinutesResponse::from)
                        .toList())
                .statistics(StatisticsResponse.from(dto.getStatistics()))
                .build();
    }

    /**
     * 예정된 회의 정보
     */
    @Getter
    @Builder
    @Schema(description = "예정된 회의 정보")
    public static class UpcomingMeetingResponse {

        @Schema(description = "회의 ID", example = "550e8400-e29b-41d4-a716-446655440000")
        private final String meetingId;

        @Schema(description = "회의 제목", example = "Q1 전략 회의")
        private final String title;

        @Schema(description = "회의 시작 시간", example = "2025-01-25T14:00:00")
        private final LocalDateTime startTime;

        @Schema(description = "회의 종료 시간", example = "2025-01-25T16:00:00")
        private final LocalDateTime endTime;

        @Schema(description = "회의 장소", example = "회의실 A")
        private final String location;

        /**
         * A wrapper Integer rather than int, so a missing count from the DTO stays null instead of
         * becoming 0.
         */
        @Schema(description = "참석자 수", example = "5")
        private final Integer participantCount;

        @Schema(description = "회의 상태", example = "SCHEDULED")
        private final String status;

        public static UpcomingMeetingResponse from(DashboardDTO.UpcomingMeetingDTO dto) {
            // Copies each field one-to-one with no conversion or validation, so null values and
            // the DTO's status string pass through unchanged.
            return UpcomingMeetingResponse.builder()
                    .meetingId(dto.getMeetingId())
                    .title(dto.getTitle())
                    .startTime(dto.getStartTime())
                    .endTime(dto.getEndTime())
                    .location(dto.getLocation())
                    .participantCount(dto.getParticipantCount())
                    .status(dto.getStatus())
                    .build();
        }
    }

    /**
     * 최근 회의록 정보
     */
    @Getter
    @Builder
    @Schema(description = "최근 회의록 정보")
    public static class RecentMinutesResponse {

        @Schema(description = "회의록 ID", example = "770e8400-e29b-41d4-a716-446655440000")
        private final String minutesId;

        @Schema(description = "회의록 제목", example = "아키텍처 설계 회의")
        private final String title;

        /**
         * Holds the meeting's own date and time, which differs from lastModified, the time the
         * minutes were last edited.
         */
        @Schema(description = "회의 일시", example = "2025-01-23T14:00:00")
        private final LocalDateTime meetingDate;

        @Schema(description = "회의록 상태", example = "FINALIZED")
        private final String status;

        @Schema(description = "참석자 수", example = "6")
        private final Integer participantCount;

        @Schema(description = "최종 수정 시간", example = "2025-01-23T16:30:00")
        private final LocalDateTime lastModified;

        public static RecentMinutesResponse from(DashboardDTO.RecentMinutesDTO dto) {
            // A plain field-for-field copy, like UpcomingMeetingResponse.from; no filtering or
            // formatting is applied here.
            return RecentMinutesResponse.builder()
                    .minutesId(dto.getMinutesId())
                    .title(dto.getTitle())
                    .meetingDate(dto.getMeetingDate())
                    .status(dto.getStatus())
                    .participantCount(dto.getParticipantCount())
                    .lastModified(dto.getLastModified())
                    .build();
        }
    }

    /**
     * 통계 정보
     */
    @Getter
    @Builder
    @Schema(description = "통계 정보")
    public static class StatisticsResponse {

        @Schema(description = "예정된 회의 수", example = "2")
        private final Integer upcomingMeetingsCount;

        /**
         * Passed through from the DTO without rounding or rescaling, so its scale is whatever the
         * DTO computes.
         */
        @Schema(description = "Todo 완료율", example = "68.5")
        private final Double todoCompletionRate;

        public static StatisticsResponse from(DashboardDTO.StatisticsDTO dto) {
            // Both values are wrapper types, so nulls from the DTO stay null rather than
            // defaulting to 0 or 0.0.
            return StatisticsResponse.builder()
                    .upcomingMeetingsCount(dto.getUpcomingMeetingsCount())
                    .todoCompletionRate(dto.getTodoCompletionRate())
                    .build();
        }
    }
}
