/*
 * Builds the payload returned when a collaboration session is opened, from either a Meeting or a
 * Session. Both factory paths fill the same final fields through the Lombok builder and attach a
 * fresh random token on each call, so converting the same source twice yields two different
 * tokens. Expiry is four hours out, counted from the current time for a Meeting and from the
 * session start for a Session.
 */
package com.evdalio.hgzero.meeting.infra.dto.response;

import com.evdalio.hgzero.meeting.biz.domain.Meeting;
import com.evdalio.hgzero.meeting.biz.domain.Session;

import io.swagger.v3.oas.annotations.media.Schema;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Base64;

import lombok.Builder;
import lombok.Getter;

@Schema(description = "세션 응답")
@Builder
@Getter
public class SessionResponse {
    
    /**
     * One shared instance serves every token; SecureRandom is safe to use from concurrent threads.
     */
    private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
    
    @Schema(description = "세션 ID", example = "session-001")
    private final String sessionId;
    
    @Schema(description = "회의 ID", example = "550e8400-e29b-41d4-a716-446655440000")
    private final String meetingId;
    
    @Schema(description = "회의록 ID", example = "minutes-001")
    private final String minutesId;
    
    @Schema(description = "세션 상태", example = "IN_PROGRESS")
    private final String status;
    
    @Schema(description = "WebSocket URL", example = "ws://localhost:8080/ws/collaboration")
    private final String websocketUrl;
    
    @Schema(description = "세션 토큰", example = "eyJhbGciOiJIUzI1NiJ9...")
    private final String sessionToken;
    
    @Schema(description = "세션 시작 시간", example = "2025-01-25T14:00:00")
    private final LocalDateTime startedAt;
    
    @Schema(description = "세션 만료 시간", example = "2025-01-25T18:00:00")
    private final LocalDateTime expiresAt;
    
    /**
     * Meeting 엔티티에서 SessionResponse로 변환
     *
     * @param meeting Meeting 엔티티
     * @return SessionResponse
     */
    public static SessionResponse from(Meeting meeting) {
        // The session id is derived from the meeting id, so meeting id abc gives session-abc;
        // minutesId is left null here, and a meeting with no start time falls back to now.
        return SessionResponse.builder()
            .sessionId("session-" + meeting.getMeetingId())
            .meetingId(meeting.getMeetingId())
            .minutesId(null)
            .status(meeting.getStatus())
            .websocketUrl("ws://localhost:8080/ws/collaboration")
            .sessionToken(generateSessionToken())
            .startedAt(meeting.getStartedAt() != null ? meeting.getStartedAt() : LocalDateTime.now())
            .expiresAt(LocalDateTime.now().plusHours(4)) // 4시간 후 만료
            .build();
    }
    
    /**
     * Session 엔티티에서 SessionResponse로 변환
     * 
     * @param session Session 엔티티
     * @param websocketUrl WebSocket URL
     * @return SessionResponse
     */
    public static SessionResponse from(Session session, String websocketUrl) {
        // Unlike the Meeting path, startedAt is used as is and expiry is computed from it, so a
        // null start time makes plusHours throw a NullPointerException.
        return SessionResponse.builder()
            .sessionId(session.getSessionId())
            .meetingId(session.getMeetingId())
            .minutesId(session.getMinutesId())
            .status(session.getStatus())
            .websocketUrl(websocketUrl != null ? websocketUrl : "ws://localhost:8080/ws/collaboration")
            .sessionToken(generateSessionToken())
            .startedAt(session.getStartedAt())
            .expiresAt(session.getStartedAt().plusHours(4)) // 4시간 후 만료
            .build();
    }
    
    /**
     * Encodes 32 random bytes as unpadded URL-safe Base64, which is 43 characters, after a fixed
     * prefix.
     */
    private static String generateSessionToken() {
        byte[] bytes = new byte[32];
        TOKEN_RANDOM.nextBytes(bytes);
        return "session-token-" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
