package com.evdalio.hgzero.meeting.infra.dto.response;

import com.evdalio.hgzero.meeting.biz.dto.MeetingDTO;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 응답 DTO
 */
@Getter
@Builder
@Schema(description = "회의 응답")
public class MeetingResponse {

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

    @Schema(description = "회의 안건")
    private final String agenda;

    /**
     * When built through from(), this list is unmodifiable, so callers must copy it before adding
     * or removing participants.
     */
    @Schema(description = "참석자 목록")
    private final List<ParticipantResponse> participants;

    /**
     * Passed through as a plain string from the DTO and not checked against any fixed set of
     * values here.
     */
    @Schema(description = "회의 상태", example = "SCHEDULED")
    private final String status;

    @Schema(description = "회의 주최자", example = "user1")
    private final String organizer;

    @Schema(description = "생성 시간", example = "2025-01-23T10:00:00")
    private final LocalDateTime createdAt;

    @Schema(description = "수정 시간", example = "2025-01-23T10:00:00")
    private final LocalDateTime updatedAt;

    /**
     * DTO to Response DTO 변환
     *
     * @param dto 도메인 단위 정보
     * @return MeetingResponse 회의 응답 구조 DTO
     */
    public static MeetingResponse from(MeetingDTO dto) {
        // Throws NullPointerException if dto or its participant list is null. An empty participant
        // list gives an empty list. Stream.toList() returns an unmodifiable list.
        return MeetingResponse.builder()
                .meetingId(dto.getMeetingId())
                .title(dto.getTitle())
                .startTime(dto.getStartTime())
                .endTime(dto.getEndTime())
                .location(dto.getLocation())
                .agenda(dto.getAgenda())
                .participants(dto.getParticipants().stream()
                        .map(ParticipantResponse::from)
                        .toList())
                .status(dto.getStatus())
                .organizer(dto.getOrganizer())
                .createdAt(dto.getCreatedAt())
                .updatedAt(dto.getUpdatedAt())
                .build();
    }

    /**
     * 참석자 응답 DTO
     */
    @Getter
    @Builder
    @Schema(description = "참석자 정보")
    public static class ParticipantResponse {

        @Schema(description = "사용자 ID", example = "user1")
        private final String userId;

        @Schema(description = "이메일", example = "user1@example.com")
        private final String email;

        @Schema(description = "이름", example = "김철수")
        private final String name;

        @Schema(description = "역할", example = "ORGANIZER")
        private final String role;

        /**
         * DTO to Response DTO 변환
         *
         * @param dto 참석자에 대한 정보
         * @return ParticipantResponse 참석자 응답 구조 DTO
         */
        public static ParticipantResponse from(MeetingDTO.ParticipantDTO dto) {
            // Copies each field as is, with no null checks or defaults, so missing values stay
            // null in the response.
            return ParticipantResponse.builder()
                    .userId(dto.getUserId())
                    .email(dto.getEmail())
                    .name(dto.getName())
                    .role(dto.getRole())
                    .build();
        }
    }
}
