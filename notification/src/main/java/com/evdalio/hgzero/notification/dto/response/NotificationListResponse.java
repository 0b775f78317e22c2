/*
 * Carries a flattened, string-typed view of one notification for list responses; the static
 * factory builds it from the domain entity, Lombok supplies accessors, constructors and the
 * builder, and the Swagger annotations describe each field for the API schema.
 */
package com.evdalio.hgzero.notification.dto.response;

import com.evdalio.hgzero.notification.domain.Notification;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 알림 목록 Response DTO
 */
@Data
@Schema(description = "알림 목록 응답")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationListResponse {

    @Schema(description = "알림 ID", example = "550e8400-e29b-41d4-a716-446655440000")
    private String notificationId;

    @Schema(description = "참조 대상 ID", example = "meeting-001")
    private String referenceId;

    /**
     * Holds the enum constant's name rather than the enum itself, so clients receive plain text
     * such as MEETING; the type, status and channel fields follow the same rule.
     */
    @Schema(description = "참조 유형", example = "MEETING")
    private String referenceType;

    @Schema(description = "알림 유형", example = "INVITATION")
    private String notificationType;

    @Schema(description = "알림 제목", example = "회의 초대: 주간 회의")
    private String title;

    @Schema(description = "알림 상태", example = "SENT")
    private String status;

    @Schema(description = "발송 채널", example = "EMAIL")
    private String channel;

    @Schema(description = "발송 완료 건수", example = "5")
    private Integer sentCount;

    @Schema(description = "발송 실패 건수", example = "0")
    private Integer failedCount;

    @Schema(description = "생성 일시", example = "2025-01-23T10:00:00")
    private LocalDateTime createdAt;

    @Schema(description = "발송 완료 일시", example = "2025-01-23T10:05:00")
    private LocalDateTime sentAt;

    /**
     * Notification 엔티티로부터 변환
     */
    public static NotificationListResponse from(Notification notification) {
        // Each enum-typed property is converted with name(), so a null reference type,
        // notification type, status or channel makes this throw NullPointerException; ids, title,
        // counts and timestamps pass through as the entity getters return them.
        return NotificationListResponse.builder()
                .notificationId(notification.getNotificationId())
                .referenceId(notification.getReferenceId())
                .referenceType(notification.getReferenceType().name())
                .notificationType(notification.getNotificationType().name())
                .title(notification.getTitle())
                .status(notification.getStatus().name())
                .channel(notification.getChannel().name())
                .sentCount(notification.getSentCount())
                .failedCount(notification.getFailedCount())
                .createdAt(notification.getCreatedAt())
                .sentAt(notification.getSentAt())
                .build();
    }
}
