package com.evdalio.hgzero.stt.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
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
public class WebSocketConfig implements WebSocketConfigurer {

    @Override
    public void registerWebSocketHandlers(final WebSocketHandlerRegistry registry) {
        // STT 실시간 음성 처리를 위한 WebSocket 핸들러 등록
        registry.addHandler(new SttWebSocketHandler(), "/ws/stt/{sessionId}")
                .setAllowedOrigins("*");
    }

    /**
     * STT WebSocket 핸들러
     */
    private static class SttWebSocketHandler implements WebSocketHandler {

        @Override
        public void afterConnectionEstablished(WebSocketSession session) throws Exception {
            // STT 세션 연결 설정
            System.out.println("STT WebSocket 연결 설정: " + session.getId());
        }

        @Override
        public void handleMessage(WebSocketSession session,
                                WebSocketMessage<?> message) throws Exception {
            // 음성 데이터 수신 처리
            System.out.println("음성 데이터 수신: " + message.getPayload());
        }

        @Override
        public void handleTransportError(WebSocketSession session,
                                       Throwable exception) throws Exception {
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
            return false;
        }
    }
}
