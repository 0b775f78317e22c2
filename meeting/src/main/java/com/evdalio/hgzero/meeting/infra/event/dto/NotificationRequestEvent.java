/*
 * Immutable notification request, built through the Lombok builder and read through getters; any
 * field left unset on the builder stays null. The static helper puts five meeting-invitation
 * values into a map under fixed keys, ready to pass to the builder as templateData.
 */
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
     * The inline initializer fixes this value, so no builder call can change the event type.
     */
    private final String eventType = "NOTIFICATION_REQUEST";

    /**
     * 회의 초대 메일 템플릿 데이터 (알림 서비스의 meeting-invitation 템플릿 변수)
     */
    public static Map<String, Object> meetingData(String title, LocalDateTime startTime, LocalDateTime endTime,
                                                  String location, String organizerName) {
        // Each call returns a new HashMap, so a caller can add keys without touching other events,
        // and null arguments are kept as null values.
        Map<String, Object> data = new java.util.HashMap<>();
        data.put("title", title);
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        data.put("location", location);
        data.put("organizerName", organizerName);
        return data;
    }
}
