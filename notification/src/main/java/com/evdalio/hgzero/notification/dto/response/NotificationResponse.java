/*
 * Flattens a Notification entity and its recipients into an API response, turning enum fields into
 * their constant names and copying ids, counts and timestamps as they are. The outer from fills
 * the top-level fields and maps each recipient through RecipientResponse.from. The recipients keep
 * the order in which the entity's collection iterates.
 */
package com.evdalio.hgzero.notification.dto.response;

import com.evdalio.hgzero.notification.domain.Notification;
import com.evdalio.hgzero.notification.domain.NotificationRecipient;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 알림 상세 응답 (수신자 목록 포함)
 */
@Data
@Schema(description = "알림 상세 응답")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationResponse {

    private String notificationId;
    private String eventId;
    private String referenceId;
    private String referenceType;
    private String notificationType;
    private String title;
    private String message;
    private String status;
    private String channel;
    private Integer sentCount;
    private Integer failedCount;
    private LocalDateTime createdAt;
    private LocalDateTime sentAt;
    private List<RecipientResponse> recipients;

    /**
     * Per-recipient delivery record. The entity's recipientUserId, recipientName and
     * recipientEmail are exposed as userId, name and email.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class RecipientResponse {
        private String recipientId;
        private String userId;
        private String name;
        private String email;
        private String status;
        private Integer retryCount;
        private LocalDateTime sentAt;
        private String errorMessage;

        /**
         * Package-private and called from the outer from. A null status throws
         * NullPointerException, because name() is called on it.
         */
        static RecipientResponse from(NotificationRecipient recipient) {
            return RecipientResponse.builder()
                    .recipientId(recipient.getRecipientId())
                    .userId(recipient.getRecipientUserId())
                    .name(recipient.getRecipientName())
                    .email(recipient.getRecipientEmail())
                    .status(recipient.getStatus().name())
                    .retryCount(recipient.getRetryCount())
                    .sentAt(recipient.getSentAt())
                    .errorMessage(recipient.getErrorMessage())
                    .build();
        }
    }

    /**
     * referenceType, notificationType, status and channel are read with name(), so a null in any
     * of them throws NullPointerException, as does a null recipients collection. Stream.toList
     * returns an unmodifiable list, so the recipients list cannot be added to, though the setter
     * can replace it.
     */
    public static NotificationResponse from(Notification notification) {
        return NotificationResponse.builder()
                .notificationId(notification.getNotificationId())
                .eventId(notification.getEventId())
                .referenceId(notification.getReferenceId())
                .referenceType(notification.getReferenceType().name())
                .notificationType(notification.getNotificationType().name())
                .title(notification.getTitle())
                .message(notification.getMessage())
                .status(notification.getStatus().name())
                .channel(notification.getChannel().name())
                .sentCount(notification.getSentCount())
                .failedCount(notification.getFailedCount())
                .createdAt(notification.getCreatedAt())
                .sentAt(notification.getSentAt())
                .recipients(notification.getRecipients().stream().map(RecipientResponse::from).toList())
                .build();
    }
}
