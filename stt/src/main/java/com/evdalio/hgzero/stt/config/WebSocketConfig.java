/*
 * Registers a WebSocket endpoint at /ws/stt/{sessionId} for live audio. On connect it looks up the
 * recording for the last path segment and stores its id and a chunk counter in the session
 * attributes. Each incoming frame, either binary audio or JSON text with base64 audioData, becomes
 * a StreamRequest for TranscriptionService. The segment that comes back, or an error object, is
 * sent to the client as JSON text.
 */
package com.evdalio.hgzero.stt.config;

import com.evdalio.hgzero.stt.dto.TranscriptionDto;
import com.evdalio.hgzero.stt.repository.jpa.RecordingRepository;
import com.evdalio.hgzero.stt.service.TranscriptionService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.ByteBuffer;
import java.util.Base64;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.BinaryMessage;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * STT 서비스 WebSocket 설정 클래스
 *
 * @description STT 실시간 통신을 위한 WebSocket 설정
 */
@Configuration
@EnableWebSocket
@RequiredArgsConstructor
public class WebSocketConfig implements WebSocketConfigurer {

    /**
     * The handler is a non-static inner class, so it reaches these injected beans through the
     * enclosing configuration instance.
     */
    private final TranscriptionService transcriptionService;
    private final RecordingRepository recordingRepository;
    private final ObjectMapper objectMapper;

    @Override
    public void registerWebSocketHandlers(final WebSocketHandlerRegistry registry) {
        // STT 실시간 음성 처리를 위한 WebSocket 핸들러 등록
        registry.addHandler(new SttWebSocketHandler(), "/ws/stt/{sessionId}")
                .setAllowedOrigins("*");
    }

    /**
     * STT WebSocket 핸들러
     */
    private class SttWebSocketHandler implements WebSocketHandler {

        @Override
        public void afterConnectionEstablished(WebSocketSession session) throws Exception {
            // STT 세션 연결 설정: 세션 ID 의 녹음에 연결
            String path = session.getUri().getPath();
            // The session id is the last path segment: "/ws/stt/abc" gives "abc".
            String sessionId = path.substring(path.lastIndexOf('/') + 1);
            var recording = recordingRepository.findBySessionId(sessionId);
            // With no matching recording the socket is closed with BAD_DATA, and the method
            // returns before any attributes are set.
            if (recording.isEmpty()) {
                session.close(CloseStatus.BAD_DATA.withReason("녹음을 찾을 수 없습니다"));
                return;
            }
            // handleMessage reads both attributes. The counter starts at 0, so the first chunk
            // gets index 1.
            session.getAttributes().put("recordingId", recording.get().getRecordingId());
            session.getAttributes().put("chunkIndex", 0);
        }

        @Override
        public void handleMessage(WebSocketSession session,
                                WebSocketMessage<?> message) throws Exception {
            // 음성 데이터 수신 처리: 바이너리 프레임(오디오) 또는 텍스트 {audioData(base64), timestamp}
            String audioData;
            // Server time is the default. Binary frames always use it, and text frames replace it
            // only when they carry a timestamp.
            Long timestamp = System.currentTimeMillis();
            if (message instanceof BinaryMessage binary) {
                ByteBuffer payload = binary.getPayload();
                // The remaining bytes are copied out and base64-encoded, so both frame kinds reach
                // the service as the same kind of string.
                byte[] audio = new byte[payload.remaining()];
                payload.get(audio);
                audioData = Base64.getEncoder().encodeToString(audio);
            } else {
                JsonNode frame = objectMapper.readTree(((TextMessage) message).getPayload());
                // If audioData is absent, Jackson's missing node yields an empty string instead of
                // throwing.
                audioData = frame.path("audioData").asText();
                timestamp = frame.path("timestamp").asLong(timestamp);
            }
            // merge adds 1 to the stored value and returns the new total: the stored 0 becomes 1
            // on the first frame and 2 on the second.
            int chunkIndex = (Integer) session.getAttributes().merge("chunkIndex", 1, (a, b) -> (Integer) a + (Integer) b);
            try {
                var segment = transcriptionService.processAudioStream(TranscriptionDto.StreamRequest.builder()
                        .recordingId((String) session.getAttributes().get("recordingId"))
                        .audioData(audioData)
                        .timestamp(timestamp)
                        .chunkIndex(chunkIndex)
                        .build());
                // The segment returned by the service goes back to the client as one JSON text
                // message.
                session.sendMessage(new TextMessage(objectMapper.writeValueAsString(segment)));
            } catch (RuntimeException e) {
                session.sendMessage(new TextMessage(objectMapper.writeValueAsString(
                        java.util.Map.of("error", String.valueOf(e.getMessage())))));
            }
        }

        @Override
        public void handleTransportError(WebSocketSession session,
                                       Throwable exception) throws Exception {
            // Transport errors are only printed to stderr; the session is not closed here.
            System.err.println("WebSocket 전송 오류: " + exception.getMessage());
        }

        @Override
        public void afterConnectionClosed(WebSocketSession session,
                                        CloseStatus closeStatus) throws Exception {
            // STT 세션 정리
            System.out.println("STT WebSocket 연결 종료: " + session.getId());
        }

        @Override
        public boolean supportsPartialMessages() {
            // Returning false makes Spring deliver only complete messages, so each handleMessage
            // call sees a whole frame payload.
            return false;
        }
    }
}
