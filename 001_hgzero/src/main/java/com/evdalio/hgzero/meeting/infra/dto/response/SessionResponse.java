package com.evdalio.hgzero.meeting.infra.dto.response;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
@Schema(description = "세션 응답")
public class SessionResponse {

    @Schema(description = "세션 ID", example = "session-001")
    private final String sessionId;

    @Schema(description = "회의 ID", example = "550e8400-e29b-41d4-a716-446655440000")
    private final String meetingId;

    @Schema(description = "WebSocket URL", example = "ws://localhost:8080/ws/collaboration")
    private final String websocketUrl;

    @Schema(description = "세션 토큰", example = "eyJhbGciOiJIUzI1NiJ9...")
    private final String sessionToken;

    @Schema(description = "세션 시작 시간", example = "2025-01-25T14:00:00")
    private final LocalDateTime startedAt;

    @Schema(description = "세션 만료 시간", example = "2025-01-25T18:00:00")
    private final LocalDateTime expiresAt;

    /**
     * Meeting 도메인 객체로부터 SessionResponse 생성
     */
    public static SessionResponse from(Meeting meeting) {
        // A new random token is drawn on every call, so two calls for the same meeting never
        // return the same token. The session ID is the meeting ID with a "session-" prefix, so
        // "abc" gives "session-abc".
        return SessionResponse.builder()
                .sessionId("session-" + meeting.getMeetingId())
                .meetingId(meeting.getMeetingId())
                .websocketUrl("ws://localhost:8080/ws/collaboration")
                .sessionToken("session-token-" + UUID.randomUUID())
                .startedAt(meeting.getStartedAt() != null ? meeting.getStartedAt() : LocalDateTime.now())
                .expiresAt(LocalDateTime.now().plusHours(4))
                .build();
    }
}
