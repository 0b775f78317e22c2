package com.evdalio.hgzero.meeting.infra.event.dto;

import java.time.LocalDateTime;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

/**
 * 알림 요청 이벤트 DTO
 */
@Getter
@Builder
public class NotificationRequestEvent {
    /**
     * Fields left unset in the builder stay null; only eventType has a fixed value.
     */
    private final String notificationType;
    private final String recipientId;
    private final String recipientName;
    private final String recipientEmail;
    private final String subject;
    private final String title;
    private final String message;
    private final Map<String, Object> templateData;
    private final String sender;
    private final String requestedBy;
    private final String requestedByName;
    private final String priority;
    private final String relatedEntityId;
    private final String relatedEntityType;
    private final LocalDateTime scheduledTime;
    private final LocalDateTime eventTime;
    /**
     * Initialized final field, so the builder cannot set it; always NOTIFICATION_REQUEST.
     */
    private final String eventType = "NOTIFICATION_REQUEST";
}
