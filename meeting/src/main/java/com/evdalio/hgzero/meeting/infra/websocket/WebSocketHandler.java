/*
 * Tracks WebSocket connections per minutes id and relays collaboration messages between them. A
 * connection is accepted only when its path names a minutes id and its handshake headers give a
 * user id and name. The session is then added to that minutes' list in minutesSessions, and its
 * identity is stored in sessionUsers, which every later message depends on. Each text message is
 * parsed, stamped with the stored identity and passed to CollaborationMessageHandler; the reply
 * goes to the other sessions of the same minutes, or back to the sender alone for errors. Join and
 * leave notices travel the same way, and closing a connection removes it from both maps.
 */
package com.evdalio.hgzero.meeting.infra.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

/**
 * WebSocket 핸들러
 * - WebSocket 연결 관리
 * - 실시간 메시지 라우팅
 * - 연결된 사용자 관리
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class WebSocketHandler implements org.springframework.web.socket.WebSocketHandler {

    private final CollaborationMessageHandler collaborationMessageHandler;
    /**
     * Used both to parse incoming payloads into CollaborationMessage and to serialize every
     * outgoing message.
     */
    private final ObjectMapper objectMapper;

    // 회의록별 연결된 세션 관리 (ConcurrentHashMap 사용)
    private final Map<String, List<WebSocketSession>> minutesSessions = new ConcurrentHashMap<>();
    
    // 세션별 사용자 정보 관리
    private final Map<String, UserInfo> sessionUsers = new ConcurrentHashMap<>();

    /**
     * WebSocket 연결 설정
     */
    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        // Any of these may be null: the minutes id when the path is not /ws/minutes/{id}, and the
        // user values when the X-User-Id or X-User-Name handshake header is missing.
        String minutesId = extractMinutesId(session);
        String userId = extractUserId(session);
        String userName = extractUserName(session);

        // The session is registered before USER_JOINED is broadcast, and the broadcast excludes
        // its own id, so only users already in the same minutes get the notice.
        if (minutesId != null && userId != null && userName != null) {
            // 회의록별 세션 관리
            minutesSessions.computeIfAbsent(minutesId, k -> new CopyOnWriteArrayList<>()).add(session);
            
            // 사용자 정보 저장
            sessionUsers.put(session.getId(), new UserInfo(userId, userName, minutesId));

            log.info("WebSocket 연결 성공 - sessionId: {}, minutesId: {}, userId: {}, userName: {}", 
                session.getId(), minutesId, userId, userName);

            // 다른 사용자들에게 입장 알림 브로드캐스트
            broadcastToMinutes(minutesId, 
                CollaborationMessage.builder()
                    .type("USER_JOINED")
                    .minutesId(minutesId)
                    .userId(userId)
                    .userName(userName)
                    .timestamp(System.currentTimeMillis())
                    .build(),
                session.getId()
            );
        } else {
            log.warn("WebSocket 연결 실패 - 필수 매개변수 누락: minutesId={}, userId={}, userName={}", 
                minutesId, userId, userName);
            session.close(CloseStatus.BAD_DATA);
        }
    }

    /**
     * WebSocket 메시지 처리
     */
    @Override
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
        // Only text frames are handled; other frames are dropped with a warning and the connection
        // stays open.
        if (!(message instanceof TextMessage)) {
            log.warn("WebSocket 메시지 타입 오류 - sessionId: {}", session.getId());
            return;
        }

        String payload = ((TextMessage) message).getPayload();
        UserInfo userInfo = sessionUsers.get(session.getId());

        // Messages are processed only for sessions registered in afterConnectionEstablished; any
        // other session's message is dropped.
        if (userInfo == null) {
            log.warn("WebSocket 사용자 정보 없음 - sessionId: {}", session.getId());
            return;
        }

        // Parse errors from readValue and anything escaping the collaboration handler fall through
        // to the generic ERROR reply below. The parsed user id, name, minutes id and timestamp are
        // then overwritten from the stored UserInfo, so values a client puts in the JSON are
        // replaced.
        try {
            // 메시지 파싱
            CollaborationMessage collaborationMessage = objectMapper.readValue(payload, CollaborationMessage.class);
            
            // 사용자 정보 설정
            collaborationMessage.setUserId(userInfo.getUserId());
            collaborationMessage.setUserName(userInfo.getUserName());
            collaborationMessage.setMinutesId(userInfo.getMinutesId());
            collaborationMessage.setTimestamp(System.currentTimeMillis());

            log.debug("WebSocket 메시지 수신 - sessionId: {}, type: {}, minutesId: {}", 
                session.getId(), collaborationMessage.getType(), userInfo.getMinutesId());

            // 메시지 처리
            CollaborationMessage response = collaborationMessageHandler.handleMessage(collaborationMessage);
            
            // 응답 브로드캐스트 (오류는 보낸 사용자에게만)
            if (response != null && "ERROR".equals(response.getType())) {
                // An ERROR reply goes back only to the sender; a null reply, from an unsupported
                // type, sends nothing.
                sendToSession(session, response);
            } else if (response != null) {
                // Every other reply goes to the rest of the same minutes, so the sender does not
                // receive its own SECTION_UPDATED or CURSOR_MOVED.
                broadcastToMinutes(userInfo.getMinutesId(), response, session.getId());
            }

        } catch (Exception e) {
            // This generic reply has no minutes or user fields and puts its text in content,
            // unlike the handler's ERROR, which uses the message field.
            log.error("WebSocket 메시지 처리 실패 - sessionId: {}, payload: {}", session.getId(), payload, e);
            
            // 오류 응답 전송
            sendToSession(session, CollaborationMessage.builder()
                .type("ERROR")
                .content("메시지 처리 중 오류가 발생했습니다")
                .timestamp(System.currentTimeMillis())
                .build());
        }
    }

    /**
     * WebSocket 오류 처리
     */
    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
        log.error("WebSocket 전송 오류 - sessionId: {}", session.getId(), exception);
        // 연결을 닫아 종료 처리(afterConnectionClosed)에서 퇴장 알림과 함께 제거
        session.close(CloseStatus.SERVER_ERROR);
    }

    /**
     * WebSocket 연결 종료 처리
     */
    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
        // USER_LEFT is sent before the session is removed; the broadcast skips this session by id
        // and also drops any other closed sessions it finds.
        UserInfo userInfo = sessionUsers.get(session.getId());
        
        if (userInfo != null) {
            log.info("WebSocket 연결 종료 - sessionId: {}, minutesId: {}, userId: {}, closeStatus: {}", 
                session.getId(), userInfo.getMinutesId(), userInfo.getUserId(), closeStatus);

            // 다른 사용자들에게 퇴장 알림 브로드캐스트
            broadcastToMinutes(userInfo.getMinutesId(),
                CollaborationMessage.builder()
                    .type("USER_LEFT")
                    .minutesId(userInfo.getMinutesId())
                    .userId(userInfo.getUserId())
                    .userName(userInfo.getUserName())
                    .timestamp(System.currentTimeMillis())
                    .build(),
                session.getId()
            );
        }

        // Removal runs even without stored identity; removeSession then does nothing, because it
        // is keyed on that identity.
        removeSession(session);
    }

    /**
     * 부분 메시지 지원 여부
     */
    @Override
    public boolean supportsPartialMessages() {
        // With partial messages off, each TextMessage payload is a whole JSON document, as
        // readValue in handleMessage needs.
        return false;
    }

    /**
     * 특정 회의록의 모든 세션에 메시지 브로드캐스트
     */
    public void broadcastToMinutes(String minutesId, CollaborationMessage message, String excludeSessionId) {
        // With no list for the minutes id there is nobody to notify, for example after the last
        // session has left.
        List<WebSocketSession> sessions = minutesSessions.get(minutesId);
        if (sessions == null) {
            return;
        }

        String messageJson;
        try {
            // Serialized once, and the same JSON is sent to every recipient.
            messageJson = objectMapper.writeValueAsString(message);
        } catch (Exception e) {
            log.error("메시지 JSON 직렬화 실패", e);
            return;
        }

        // 죽은 세션 제거하면서 전송 (사용자 정보는 연결 종료 처리에서 제거)
        // 한 세션에 동시에 보내지 않도록 회의록의 목록 단위로 전송 (sendToSession 도 같은 목록).
        // 전송 실패로 닫힌 세션의 종료 처리가 전송 중에 목록을 바꾸므로 목록의 사본을 돌며 전송
        synchronized (sessions) {
            // The filter returns true for sessions to drop: closed ones and those whose send
            // failed. For example, with sender A, open B and closed C, A is skipped and kept, B
            // gets the message and is kept, and C is removed.
            sessions.removeAll(sessions.stream().filter(session -> {
                try {
                    if (!session.getId().equals(excludeSessionId) && session.isOpen()) {
                        session.sendMessage(new TextMessage(messageJson));
                        return false;
                    } else if (!session.isOpen()) {
                        return true;
                    }
                    return false;
                } catch (IOException | IllegalStateException e) {
                    log.warn("WebSocket 메시지 전송 실패 - sessionId: {}", session.getId(), e);
                    // A send failure counts the same as a closed session, so it is taken out of
                    // this minutes' list at once.
                    return true;
                }
            }).toList());
        }
    }

    /**
     * 특정 세션에 메시지 전송
     */
    private void sendToSession(WebSocketSession session, CollaborationMessage message) {
        try {
            if (session.isOpen()) {
                String messageJson = objectMapper.writeValueAsString(message);
                // The list is looked up again from the session's URI; when the session has no
                // list, the session object itself serves as the lock.
                List<WebSocketSession> sessions = minutesSessions.get(extractMinutesId(session));
                synchronized (sessions != null ? sessions : session) {
                    session.sendMessage(new TextMessage(messageJson));
                }
            }
        } catch (IOException e) {
            // Jackson's serialization exception is an IOException, so a message that fails to
            // serialize is also logged here.
            log.warn("WebSocket 메시지 전송 실패 - sessionId: {}", session.getId(), e);
        }
    }

    /**
     * 세션 제거
     */
    private void removeSession(WebSocketSession session) {
        // Identity is removed first, and its minutes id locates the list; when the last session
        // leaves, the whole entry is dropped so that minutesSessions keeps no empty lists.
        UserInfo userInfo = sessionUsers.remove(session.getId());
        if (userInfo != null) {
            List<WebSocketSession> sessions = minutesSessions.get(userInfo.getMinutesId());
            if (sessions != null) {
                sessions.remove(session);
                if (sessions.isEmpty()) {
                    minutesSessions.remove(userInfo.getMinutesId());
                }
            }
        }
    }

    /**
     * URI에서 회의록 ID 추출
     */
    private String extractMinutesId(WebSocketSession session) {
        URI uri = session.getUri();
        if (uri != null) {
            String path = uri.getPath();
            // /ws/minutes/{minutesId} 형태에서 추출
            String[] pathSegments = path.split("/");
            // A leading slash gives an empty first segment, so /ws/minutes/m42 splits into "", ws,
            // minutes, m42 and index 3 is the id; extra trailing segments are ignored.
            if (pathSegments.length >= 4 && "ws".equals(pathSegments[1]) && "minutes".equals(pathSegments[2])) {
                return pathSegments[3];
            }
        }
        return null;
    }

    /**
     * 헤더에서 사용자 ID 추출
     */
    private String extractUserId(WebSocketSession session) {
        // getFirst returns null when the header is absent, which makes afterConnectionEstablished
        // reject the connection.
        return session.getHandshakeHeaders().getFirst("X-User-Id");
    }

    /**
     * 헤더에서 사용자 이름 추출
     */
    private String extractUserName(WebSocketSession session) {
        return session.getHandshakeHeaders().getFirst("X-User-Name");
    }

    /**
     * 사용자 정보 클래스
     */
    private static class UserInfo {
        /**
         * Set once at connect time and never changed, so every message from the session is
         * attributed to its handshake identity and minutes id.
         */
        private final String userId;
        private final String userName;
        private final String minutesId;

        public UserInfo(String userId, String userName, String minutesId) {
            this.userId = userId;
            this.userName = userName;
            this.minutesId = minutesId;
        }

        public String getUserId() { return userId; }
        public String getUserName() { return userName; }
        public String getMinutesId() { return minutesId; }
    }
}
