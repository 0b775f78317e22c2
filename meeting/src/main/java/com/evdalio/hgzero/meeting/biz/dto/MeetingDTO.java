/*
 * Turns a Meeting domain entity into an immutable transfer object for passing between layers, with
 * a nested participant type. The static from method reads the entity's getters and builds the DTO
 * in one pass. All fields are final and can only be set through the Lombok builder.
 */
package com.evdalio.hgzero.meeting.biz.dto;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import java.time.LocalDateTime;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * 회의 데이터 전송 객체
 * 
 * 계층 간 데이터 전송을 위한 Immutable Value Object
 */
@Getter
@Builder
public class MeetingDTO {
    
    private final String meetingId;
    private final String title;
    private final LocalDateTime startTime;
    private final LocalDateTime endTime;
    private final String purpose;
    private final String location;
    private final String agenda;
    private final List<ParticipantDTO> participants;
    private final String status;
    private final String organizer;
    private final LocalDateTime createdAt;
    private final LocalDateTime updatedAt;
    
    /**
     * 참석자 정보 DTO
     */
    @Getter
    @Builder
    public static class ParticipantDTO {
        private final String userId;
        private final String email;
        private final String name;
        private final String role;
    }
    
    /**
     * Domain Entity로부터 DTO 생성
     */
    public static MeetingDTO from(Meeting meeting) {
        // startTime prefers the actual start over the scheduled time, so a meeting that has not
        // started reports its scheduled time. endTime prefers the actual end over the planned end.
        // Each participant id becomes a ParticipantDTO holding only that userId and the role
        // PARTICIPANT, with email and name left null. createdAt and updatedAt are always null
        // here. The meeting and its participant list must be non-null, or the getter call or
        // stream() throws a NullPointerException.
        return MeetingDTO.builder()
                .meetingId(meeting.getMeetingId())
                .title(meeting.getTitle())
                .startTime(meeting.getStartedAt() != null ? meeting.getStartedAt() : meeting.getScheduledAt())
                .purpose(meeting.getPurpose())
                .endTime(meeting.getEndedAt() != null ? meeting.getEndedAt() : meeting.getEndTime())
                .location(meeting.getLocation())
                .agenda(meeting.getDescription())
                .participants(meeting.getParticipants().stream()
                        .map(participantId -> ParticipantDTO.builder()
                                .userId(participantId)
                                .email(null)
                                .name(null)
                                .role("PARTICIPANT")
                                .build())
                        .toList())
                .status(meeting.getStatus())
                .organizer(meeting.getOrganizerId())
                .createdAt(null)
                .updatedAt(null)
                .build();
    }
}
