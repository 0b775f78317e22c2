/*
 * Turns one incoming collaboration message into the message to send back out. Section edits, locks
 * and unlocks are applied through the section service, while cursor and typing events are only
 * re-stamped and echoed. handleMessage picks a private handler by the type string, and each
 * handler builds a fresh message with a past-tense type and the current time, copying only the
 * fields that event needs. Failures in the section handlers are logged and rethrown, and
 * handleMessage turns them into one ERROR message; an unknown type yields null, so the caller
 * sends nothing.
 */
package com.evdalio.hgzero.meeting.infra.websocket;

import com.evdalio.hgzero.meeting.biz.service.MinutesSectionService;
import com.evdalio.hgzero.meeting.infra.cache.CacheService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

/**
 * 협업 메시지 핸들러
 * - 실시간 협업 메시지 라우팅 및 처리
 */
@Slf4j
@Component
@RequiredArgsConstructor
public class CollaborationMessageHandler {

    /**
     * Section edits and locks are persisted through this service; the cache service is used only
     * after a content update has succeeded.
     */
    private final MinutesSectionService minutesSectionService;
    private final CacheService cacheService;

    /**
     * 메시지 타입별 핸들러 라우팅
     */
    public CollaborationMessage handleMessage(CollaborationMessage message) {
        // The switch sits inside the try, so a null type, which makes a string switch throw
        // NullPointerException, also ends up as an ERROR reply instead of escaping.
        try {
            return switch (message.getType()) {
                case "SECTION_UPDATE" -> handleSectionUpdate(message);
                case "SECTION_LOCK" -> handleSectionLock(message);
                case "SECTION_UNLOCK" -> handleSectionUnlock(message);
                case "CURSOR_MOVE" -> handleCursorMove(message);
                case "TYPING_START" -> handleTypingStart(message);
                case "TYPING_STOP" -> handleTypingStop(message);
                // Unknown types return null rather than an error, so a type such as "PING"
                // produces no reply at all.
                default -> {
                    log.warn("지원하지 않는 메시지 타입: {}", message.getType());
                    yield null;
                }
            };
        } catch (Exception e) {
            // The ERROR reply keeps the sender's minutes id, user id and name, and appends the
            // exception text to a fixed prefix in the message field.
            log.error("협업 메시지 처리 실패 - type: {}, minutesId: {}, userId: {}", 
                message.getType(), message.getMinutesId(), message.getUserId(), e);
            
            // 오류 응답 메시지 반환
            return CollaborationMessage.builder()
                    .type("ERROR")
                    .minutesId(message.getMinutesId())
                    .userId(message.getUserId())
                    .userName(message.getUserName())
                    .message("메시지 처리 중 오류가 발생했습니다: " + e.getMessage())
                    .timestamp(System.currentTimeMillis())
                    .build();
        }
    }

    /**
     * 섹션 내용 업데이트 처리
     */
    private CollaborationMessage handleSectionUpdate(CollaborationMessage message) {
        log.debug("섹션 업데이트 요청 - sectionId: {}, userId: {}", 
            message.getSectionId(), message.getUserId());

        // Persistence comes first, and the two cache evictions run only if it succeeds, so cached
        // minutes details and AI analysis for this minutes id are dropped only after the new
        // content is stored.
        try {
            // 섹션 내용 업데이트
            minutesSectionService.updateSectionContent(
                message.getSectionId(), 
                message.getContent(), 
                message.getUserId()
            );
            cacheService.evictCacheMinutesDetail(message.getMinutesId());
            cacheService.evictAiAnalysisCache(message.getMinutesId());

            // 브로드캐스트용 메시지 반환
            return CollaborationMessage.builder()
                    .type("SECTION_UPDATED")
                    .minutesId(message.getMinutesId())
                    .sectionId(message.getSectionId())
                    .content(message.getContent())
                    .userId(message.getUserId())
                    .userName(message.getUserName())
                    .timestamp(System.currentTimeMillis())
                    .build();

        } catch (Exception e) {
            log.error("섹션 업데이트 실패 - sectionId: {}", message.getSectionId(), e);
            // The rethrow compiles without a throws clause because the try body can throw only
            // unchecked exceptions; it hands the failure to handleMessage, which builds the ERROR
            // reply.
            throw e;
        }
    }

    /**
     * 섹션 잠금 처리
     */
    private CollaborationMessage handleSectionLock(CollaborationMessage message) {
        log.debug("섹션 잠금 요청 - sectionId: {}, userId: {}", 
            message.getSectionId(), message.getUserId());

        // Whether the lock is granted is up to the service; any exception it throws skips the
        // SECTION_LOCKED broadcast.
        try {
            // 섹션 잠금
            minutesSectionService.lockSection(message.getSectionId(), message.getUserId());

            // 브로드캐스트용 메시지 반환
            return CollaborationMessage.builder()
                    .type("SECTION_LOCKED")
                    .minutesId(message.getMinutesId())
                    .sectionId(message.getSectionId())
                    .userId(message.getUserId())
                    .userName(message.getUserName())
                    .timestamp(System.currentTimeMillis())
                    .build();

        } catch (Exception e) {
            log.error("섹션 잠금 실패 - sectionId: {}", message.getSectionId(), e);
            throw e;
        }
    }

    /**
     * 섹션 잠금 해제 처리
     */
    private CollaborationMessage handleSectionUnlock(CollaborationMessage message) {
        log.debug("섹션 잠금 해제 요청 - sectionId: {}, userId: {}", 
            message.getSectionId(), message.getUserId());

        // The sender's user id goes to the service along with the section id; on failure no
        // SECTION_UNLOCKED is built and the exception reaches handleMessage.
        try {
            // 섹션 잠금 해제
            minutesSectionService.unlockSection(message.getSectionId(), message.getUserId());

            // 브로드캐스트용 메시지 반환
            return CollaborationMessage.builder()
                    .type("SECTION_UNLOCKED")
                    .minutesId(message.getMinutesId())
                    .sectionId(message.getSectionId())
                    .userId(message.getUserId())
                    .userName(message.getUserName())
                    .timestamp(System.currentTimeMillis())
                    .build();

        } catch (Exception e) {
            log.error("섹션 잠금 해제 실패 - sectionId: {}", message.getSectionId(), e);
            throw e;
        }
    }

    /**
     * 커서 이동 처리 (브로드캐스트만)
     */
    private CollaborationMessage handleCursorMove(CollaborationMessage message) {
        // 커서 이동은 저장하지 않고 브로드캐스트만
        return CollaborationMessage.builder()
                .type("CURSOR_MOVED")
                .minutesId(message.getMinutesId())
                .sectionId(message.getSectionId())
                .position(message.getPosition())
                .userId(message.getUserId())
                .userName(message.getUserName())
                .timestamp(System.currentTimeMillis())
                .build();
    }

    /**
     * 타이핑 시작 처리 (브로드캐스트만)
     */
    private CollaborationMessage handleTypingStart(CollaborationMessage message) {
        // Typing events carry no content or position, only who is typing in which section of which
        // minutes.
        return CollaborationMessage.builder()
                .type("TYPING_STARTED")
                .minutesId(message.getMinutesId())
                .sectionId(message.getSectionId())
                .userId(message.getUserId())
                .userName(message.getUserName())
                .timestamp(System.currentTimeMillis())
                .build();
    }

    /**
     * 타이핑 중지 처리 (브로드캐스트만)
     */
    private CollaborationMessage handleTypingStop(CollaborationMessage message) {
        // Differs from handleTypingStart only in the returned type.
        return CollaborationMessage.builder()
                .type("TYPING_STOPPED")
                .minutesId(message.getMinutesId())
                .sectionId(message.getSectionId())
                .userId(message.getUserId())
                .userName(message.getUserName())
                .timestamp(System.currentTimeMillis())
                .build();
    }
}
