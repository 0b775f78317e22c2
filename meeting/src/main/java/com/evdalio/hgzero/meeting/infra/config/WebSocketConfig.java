package com.evdalio.hgzero.meeting.infra.config;

import com.evdalio.hgzero.meeting.infra.websocket.WebSocketHandler;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

/**
 * WebSocket 설정
 *
 * 회의록 WebSocket 엔드포인트를 SockJS와 함께 설정합니다.
 */
@Slf4j
@Configuration
@EnableWebSocket
@RequiredArgsConstructor
public class WebSocketConfig implements WebSocketConfigurer {

    private final WebSocketHandler webSocketHandler;

    /**
     * WebSocket 핸들러 등록
     *
     * @param registry WebSocket 핸들러 레지스트리
     */
    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // 일반 WebSocket 클라이언트 (SockJS 는 경로 변수가 있는 prefix 를 처리하지 못함)
        registry.addHandler(webSocketHandler, "/ws/minutes/{minutesId}")
                .setAllowedOriginPatterns("*");
        registry.addHandler(webSocketHandler, "/ws/minutes/{minutesId}")
                .setAllowedOriginPatterns("*")
                .withSockJS();

        log.info("WebSocket 핸들러 등록 완료 - endpoint: /ws/minutes/{minutesId}");
    }
}
