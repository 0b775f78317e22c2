/*
 * JPA entity with one row per user id, holding which channels and notification types a user
 * accepts plus an optional do-not-disturb time window. canSendNotification combines three checks:
 * the channel flag, the type flag, and whether the current local time falls inside the window.
 * Lifecycle callbacks stamp createdAt on insert and updatedAt on each update.
 */
package com.evdalio.hgzero.notification.domain;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Table;

import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 사용자별 알림 설정 (채널, 알림 유형, 방해 금지 시간)
 */
@Entity
@Table(name = "notification_settings")
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class NotificationSetting {

    @Id
    @Column(name = "user_id", length = 100)
    private String userId;

    /**
     * Builder defaults are email on, SMS off and push off.
     */
    @Builder.Default
    private Boolean emailEnabled = true;
    @Builder.Default
    private Boolean smsEnabled = false;
    @Builder.Default
    private Boolean pushEnabled = false;

    @Builder.Default
    private Boolean invitationEnabled = true;
    @Builder.Default
    private Boolean todoAssignedEnabled = true;
    @Builder.Default
    private Boolean todoReminderEnabled = true;
    @Builder.Default
    private Boolean meetingReminderEnabled = true;
    @Builder.Default
    private Boolean minutesUpdatedEnabled = true;
    @Builder.Default
    private Boolean todoCompletedEnabled = false;

    /**
     * The window applies only when dndEnabled is true and both times are set.
     */
    @Builder.Default
    private Boolean dndEnabled = false;
    private LocalTime dndStartTime;
    private LocalTime dndEndTime;

    /**
     * Excluded from UPDATE statements, so the value stamped by onCreate stays.
     */
    @Column(updatable = false)
    private LocalDateTime createdAt;
    private LocalDateTime updatedAt;

    @PrePersist
    void onCreate() {
        createdAt = LocalDateTime.now();
        updatedAt = createdAt;
    }

    @PreUpdate
    void onUpdate() {
        updatedAt = LocalDateTime.now();
    }

    /**
     * 채널과 알림 유형이 모두 켜져 있고 방해 금지 시간이 아니면 발송 가능
     */
    public boolean canSendNotification(Notification.NotificationType type, Notification.NotificationChannel channel) {
        // Switch expressions with no default must cover every enum constant, so a new channel or
        // type will not compile until it is mapped here.
        Boolean channelEnabled = switch (channel) {
            case EMAIL -> emailEnabled;
            case SMS -> smsEnabled;
            case PUSH -> pushEnabled;
        };
        Boolean typeEnabled = switch (type) {
            case INVITATION -> invitationEnabled;
            case TODO_ASSIGNED -> todoAssignedEnabled;
            case TODO_REMINDER -> todoReminderEnabled;
            case MEETING_REMINDER -> meetingReminderEnabled;
            case MINUTES_UPDATED -> minutesUpdatedEnabled;
            case TODO_COMPLETED -> todoCompletedEnabled;
        };
        // Boolean.TRUE.equals treats a null flag as off. LocalTime.now() reads the clock in the
        // JVM's default time zone.
        return Boolean.TRUE.equals(channelEnabled) && Boolean.TRUE.equals(typeEnabled) && !isInDndWindow(LocalTime.now());
    }

    /**
     * The start is inclusive and the end exclusive. For 09:00–18:00, 09:00 is inside and 18:00 is
     * not. For 22:00–08:00, 23:30 and 07:59 are inside and 08:00 is not. Equal start and end times
     * take the wrapping branch, which matches every time, so the window covers the whole day.
     */
    private boolean isInDndWindow(LocalTime now) {
        if (!Boolean.TRUE.equals(dndEnabled) || dndStartTime == null || dndEndTime == null) {
            return false;
        }
        // 22:00 ~ 08:00 처럼 자정을 넘는 구간 포함
        return dndStartTime.isBefore(dndEndTime)
                ? !now.isBefore(dndStartTime) && now.isBefore(dndEndTime)
                : !now.isBefore(dndStartTime) || now.isBefore(dndEndTime);
    }
}
