/*
 * Carries a client's full set of notification preferences: three channel switches, six per-type
 * switches, and a do-not-disturb flag with an optional time window. Lombok generates accessors,
 * both constructors and a builder. Every Boolean flag carries @NotNull, so a validated request
 * must state each one, while the two LocalTime fields may be absent.
 */
package com.evdalio.hgzero.notification.dto.request;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.time.LocalTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 알림 설정 업데이트 요청 DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Schema(description = "알림 설정 업데이트 요청")
public class UpdateSettingsRequest {

    // ========================================
    // 전역 알림 채널 설정
    // ========================================

    @Schema(description = "이메일 알림 활성화 여부", example = "true")
    @NotNull(message = "이메일 알림 활성화 여부는 필수입니다")
    private Boolean emailEnabled;

    @Schema(description = "SMS 알림 활성화 여부", example = "false")
    @NotNull(message = "SMS 알림 활성화 여부는 필수입니다")
    private Boolean smsEnabled;

    @Schema(description = "Push 알림 활성화 여부", example = "false")
    @NotNull(message = "Push 알림 활성화 여부는 필수입니다")
    private Boolean pushEnabled;

    // ========================================
    // 알림 타입별 설정
    // ========================================

    @Schema(description = "회의 초대 알림 활성화 여부", example = "true")
    @NotNull(message = "회의 초대 알림 활성화 여부는 필수입니다")
    private Boolean invitationEnabled;

    /**
     * Each per-type flag is required on its own; nothing in this class ties it to the channel
     * flags above.
     */
    @Schema(description = "Todo 할당 알림 활성화 여부", example = "true")
    @NotNull(message = "Todo 할당 알림 활성화 여부는 필수입니다")
    private Boolean todoAssignedEnabled;

    @Schema(description = "Todo 리마인더 알림 활성화 여부", example = "true")
    @NotNull(message = "Todo 리마인더 알림 활성화 여부는 필수입니다")
    private Boolean todoReminderEnabled;

    @Schema(description = "회의 리마인더 알림 활성화 여부", example = "true")
    @NotNull(message = "회의 리마인더 알림 활성화 여부는 필수입니다")
    private Boolean meetingReminderEnabled;

    @Schema(description = "회의록 수정 알림 활성화 여부", example = "true")
    @NotNull(message = "회의록 수정 알림 활성화 여부는 필수입니다")
    private Boolean minutesUpdatedEnabled;

    @Schema(description = "Todo 완료 알림 활성화 여부", example = "false")
    @NotNull(message = "Todo 완료 알림 활성화 여부는 필수입니다")
    private Boolean todoCompletedEnabled;

    // ========================================
    // 방해 금지 모드
    // ========================================

    @Schema(description = "방해 금지 모드 활성화 여부", example = "false")
    @NotNull(message = "방해 금지 모드 활성화 여부는 필수입니다")
    private Boolean dndEnabled;

    @Schema(description = "방해 금지 시작 시간 (HH:mm 형식)", example = "22:00")
    private LocalTime dndStartTime;

    /**
     * Also nullable, and nothing here checks it against dndStartTime.
     */
    @Schema(description = "방해 금지 종료 시간 (HH:mm 형식)", example = "08:00")
    private LocalTime dndEndTime;
}
