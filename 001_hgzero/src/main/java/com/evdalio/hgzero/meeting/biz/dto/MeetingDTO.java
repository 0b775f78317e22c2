package com.evdalio.hgzero.meeting.biz.dto;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 정보 전송 객체
 */
@Getter
@Builder
public class MeetingDTO {
    
    private final String meetingId;
    private final String title;
    private final LocalDateTime startTime;
    private final LocalDateTime endTime;
    /**
     * from() always leaves location, createdAt and updatedAt null.
     */
    private final String location;
    private final String agenda;
    private final List<ParticipantDTO> participants;
    private final String status;
    private final String organizer;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    
    /**
     * Meeting Entity를 DTO로 변환
     */
    public static MeetingDTO from(Meeting meeting) {
        // The participant list must be non-null, since stream() is called on it. startTime is the
        // actual start, or the scheduled time when startedAt is null.
        return MeetingDTO.builder()
                .meetingId(meeting.getMeetingId())
                .title(meeting.getTitle())
                .startTime(meeting.getStartedAt() != null ? meeting.getStartedAt() : meeting.getScheduledAt())
                .endTime(meeting.getEndedAt())
                .location(null)
                .agenda(meeting.getDescription()) // description을 agenda로 매핑
                .participants(meeting.getParticipants().stream()
                        .map(participantId -> ParticipantDTO.builder()
                                .userId(participantId)
                                .email(null) // 현재는 ID만 있음
                                .name(null) // 현재는 ID만 있음
                                .role("PARTICIPANT")
                                .build())
                        .toList())
                .status(meeting.getStatus())
                .organizer(meeting.getOrganizerId())
                .createdAt(null)
                .updatedAt(null)
                .build();
    }
    
    /**
     * 참석자 정보
     */
    @Getter
    @Builder
    public static class ParticipantDTO {
        /**
         * Built only from a participant ID, with email and name null, and from() sets role to
         * PARTICIPANT for every entry.
         */
        private final String userId;
        private final String email;
        private final String name;
        private final String role;
    }
}
