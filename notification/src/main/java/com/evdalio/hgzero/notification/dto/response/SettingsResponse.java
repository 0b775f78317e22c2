/*
 * Turns a stored NotificationSetting entity into the API response for a user's notification
 * preferences, with OpenAPI schema annotations giving each field's description and example value.
 * Lombok generates the accessors, both constructors and the builder. The static factory reads
 * fifteen values from the entity through its getters and passes each unchanged into the builder,
 * so the response mirrors the entity with no defaults or conversions.
 */
package com.evdalio.hgzero.notification.dto.response;

import com.evdalio.hgzero.notification.domain.NotificationSetting;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;
import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 알림 설정 응답 DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Schema(description = "알림 설정 응답")
public class SettingsResponse {

    @Schema(description = "사용자 ID", example = "user-001")
    private String userId;

    /**
     * The flags are Boolean wrappers rather than primitives, so a null from the entity stays null
     * in the response instead of becoming false.
     */
    @Schema(description = "이메일 알림 활성화 여부", example = "true")
    private Boolean emailEnabled;

    @Schema(description = "SMS 알림 활성화 여부", example = "false")
    private Boolean smsEnabled;

    @Schema(description = "Push 알림 활성화 여부", example = "false")
    private Boolean pushEnabled;

    @Schema(description = "회의 초대 알림 활성화 여부", example = "true")
    private Boolean invitationEnabled;

    @Schema(description = "Todo 할당 알림 활성화 여부", example = "true")
    private Boolean todoAssignedEnabled;

    @Schema(description = "Todo 리마인더 알림 활성화 여부", example = "true")
    private Boolean todoReminderEnabled;

    @Schema(description = "회의 리마인더 알림 활성화 여부", example = "true")
    private Boolean meetingReminderEnabled;

    @Schema(description = "회의록 수정 알림 활성화 여부", example = "true")
    private Boolean minutesUpdatedEnabled;

    @Schema(description = "Todo 완료 알림 활성화 여부", example = "false")
    private Boolean todoCompletedEnabled;

    @Schema(description = "방해 금지 모드 활성화 여부", example = "false")
    private Boolean dndEnabled;

    /**
     * The examples run from 22:00 to 08:00, so the start can be later than the end, which means
     * the window crosses midnight; nothing here checks the order of the two times.
     */
    @Schema(description = "방해 금지 시작 시간", example = "22:00:00")
    private LocalTime dndStartTime;

    @Schema(description = "방해 금지 종료 시간", example = "08:00:00")
    private LocalTime dndEndTime;

    /**
     * Both timestamps are copied from the entity, not set when the response is built.
     */
    @Schema(description = "생성 일시", example = "2025-01-23T10:00:00")
    private LocalDateTime createdAt;

    @Schema(description = "수정 일시", example = "2025-01-23T10:05:00")
    private LocalDateTime updatedAt;

    /**
     * Entity로부터 응답 DTO 생성
     */
    public static SettingsResponse from(NotificationSetting setting) {
        // A null setting throws NullPointerException on the first getter call; the values are
        // copied field by field, with no validation.
        return SettingsResponse.builder()
                .userId(setting.getUserId())
                .emailEnabled(setting.getEmailEnabled())
                .smsEnabled(setting.getSmsEnabled())
                .pushEnabled(setting.getPushEnabled())
                .invitationEnabled(setting.getInvitationEnabled())
                .todoAssignedEnabled(setting.getTodoAssignedEnabled())
                .todoReminderEnabled(setting.getTodoReminderEnabled())
                .meetingReminderEnabled(setting.getMeetingReminderEnabled())
                .minutesUpdatedEnabled(setting.getMinutesUpdatedEnabled())
                .todoCompletedEnabled(setting.getTodoCompletedEnabled())
                .dndEnabled(setting.getDndEnabled())
                .dndStartTime(setting.getDndStartTime())
                .dndEndTime(setting.getDndEndTime())
                .createdAt(setting.getCreatedAt())
                .updatedAt(setting.getUpdatedAt())
                .build();
    }
}
